package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the song menu once it closes, so the list redraws again.
 */
class TrackMenuDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    TrackMenuDismissListener(GooglePlayMusicSongsListFragment fragment) {
        clear = () -> fragment.trackMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
