/*
 * Sends a tap on the header art to the owning list fragment's onHeaderArtClicked hook and ignores
 * which View was tapped.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class HeaderArtClickListener implements View.OnClickListener {
    final AbstractHeaderListFragment owner;

    HeaderArtClickListener(AbstractHeaderListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onHeaderArtClicked();
    }
}
