package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the menu of a search result once it closes, so the list redraws again.
 */
class PopupDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    PopupDismissListener(GooglePlayMusicSearchAlbumsListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    PopupDismissListener(GooglePlayMusicSearchArtistsListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
