package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;

/**
 * The negative button of a {@link KKBoxDialogs} dialog closes it and does nothing else.
 */
class AlertDialogNegativeListener implements DialogInterface.OnClickListener {

    final KKBoxDialogs dialog;

    AlertDialogNegativeListener(KKBoxDialogs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
