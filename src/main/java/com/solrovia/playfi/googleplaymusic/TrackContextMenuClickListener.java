package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

/**
 * The menu button of a song row of the search results: opens the song's menu at the button.
 */
class TrackContextMenuClickListener implements View.OnClickListener {
    private final Runnable open;
    private View button;

    TrackContextMenuClickListener(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack item) {
        open = () -> fragment.showTrackMenu(button, item);
    }

    @Override
    public void onClick(View view) {
        button = view;
        open.run();
    }
}
