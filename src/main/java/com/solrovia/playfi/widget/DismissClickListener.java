package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Listener for the "Dismiss" clicking of the button so the dialog will be dismissed.
 */
class DismissClickListener implements View.OnClickListener {

    /**
     * Reference to the owning dialog.
     */
    final ConfirmDialog owner;

    /**
     * Constructor.
     * @param owner Reference to the owning dialog.
     */
    DismissClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The owner's dialog must already be set whenever this button can be clicked.
        owner.dialog.dismiss();
    }

}
