package com.solrovia.playfi.googleplaymusic;

import android.view.View;

/**
 * The menu button of a playlist's header: opens the playlist's menu at the button.
 */
class ContextMenuClickListener implements View.OnClickListener {
    private final GooglePlayPlaylistTracksListFragment fragment;

    ContextMenuClickListener(GooglePlayPlaylistTracksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showItemMenu(view, fragment.playlist);
    }
}
