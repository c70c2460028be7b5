package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks on a header control button to the owning list fragment's onHeaderControlClicked
 * hook, with the icon id the button was built for.
 */
class HeaderControlClickListener implements View.OnClickListener {

    final AbstractHeaderListFragment owner;

    final int iconId;

    HeaderControlClickListener(AbstractHeaderListFragment owner, int iconId) {
        this.owner = owner;
        this.iconId = iconId;
    }

    @Override
    public void onClick(View view) {
        owner.onHeaderControlClicked(view, iconId);
    }
}
