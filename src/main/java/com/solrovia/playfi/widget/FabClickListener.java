package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks on the floating action button to the owning list fragment's onFabClicked hook.
 */
class FabClickListener implements View.OnClickListener {

    final AbstractHeaderListFragment owner;

    FabClickListener(AbstractHeaderListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onFabClicked(view);
    }
}
