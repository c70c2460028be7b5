package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

/**
 * The menu button of a song row of an artist or a playlist: opens the song's menu at the button.
 */
class TrackMenuClickListener implements View.OnClickListener {
    private final Runnable open;
    private View button;

    TrackMenuClickListener(GooglePlayMusicTracksFragment fragment, GooglePlayTrack item) {
        open = () -> fragment.showTrackMenu(button, item);
    }

    TrackMenuClickListener(GooglePlayPlaylistTracksListFragment fragment, GooglePlayTrack item) {
        open = () -> fragment.showItemMenu(button, item);
    }

    @Override
    public void onClick(View view) {
        button = view;
        open.run();
    }
}
