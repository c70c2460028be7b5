/*
 * Click handler that forwards the clicked view to the owner's album-art tap handling.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    ViewClickListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.onAlbumArtTapped(v);
    }
}
