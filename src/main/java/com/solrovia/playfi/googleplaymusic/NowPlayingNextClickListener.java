package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingNextClickListener implements View.OnClickListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingNextClickListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog goes up on the UI thread before the device is queried on a worker thread.
        activity.showProgressDialog();
        //Check to see if we are on the last queued track, and if so, end playlist
        final Thread checkTracks = new Thread(new PlaylistEndRunnable(this));
        checkTracks.start();
    }
}
