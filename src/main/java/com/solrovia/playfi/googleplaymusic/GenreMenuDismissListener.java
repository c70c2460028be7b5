package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forgets the genre menu once it closes, so the list redraws again.
 */
class GenreMenuDismissListener implements PopupMenu.OnDismissListener {
    private final Runnable clear;

    GenreMenuDismissListener(GooglePlayGenresListFragment fragment) {
        clear = () -> fragment.popupMenu = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        clear.run();
    }
}
