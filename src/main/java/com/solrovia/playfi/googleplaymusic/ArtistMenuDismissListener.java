package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the artist menu once it closes, so the list redraws again.
 */
class ArtistMenuDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    ArtistMenuDismissListener(GooglePlayMusicArtistsListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
