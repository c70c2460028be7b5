package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.ViewClickHandler;

/**
 * Forwards every click handled by ViewClickHandler to the fragment's onAlbumArtTapped.
 */
class TapDelegate extends ViewClickHandler {

    final AbstractNowPlayingFragment target;

    TapDelegate(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void handleClick(View p) {
        target.onAlbumArtTapped(p);
    }
}
