/*
 * Handles the stop button: shows the progress dialog on the UI thread, then runs
 * NowPlayingStopRunnable on a new thread so the stop call runs off the UI thread.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingStopClickListener implements View.OnClickListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingStopClickListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showProgressDialog();

        final Thread stopTrack = new Thread(new NowPlayingStopRunnable(this));
        stopTrack.start();
    }
}
