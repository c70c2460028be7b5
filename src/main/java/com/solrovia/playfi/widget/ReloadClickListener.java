/*
 * Click handler that asks the owning stateful screen to reload its page, whatever view was
 * clicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final BaseStatefulFragment owner;

    ReloadClickListener(final BaseStatefulFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.reloadPage();
    }
}
