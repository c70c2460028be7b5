package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the song or playlist menu once it closes, so the list redraws again.
 */
class MenuDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    MenuDismissListener(GooglePlayMusicTracksFragment fragment) {
        clear = () -> fragment.trackMenu = null;
    }

    MenuDismissListener(GooglePlayPlaylistTracksListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
