package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the album menu once it closes, so the list redraws again.
 */
class PopupMenuDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    PopupMenuDismissListener(GooglePlayAlbumsListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    PopupMenuDismissListener(GooglePlayMusicAlbumListFragment2 fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
