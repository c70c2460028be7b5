/*
 * Toggles playback for the current zone when play/pause is clicked. A playing zone is paused and a
 * paused zone is resumed, both directly on the UI thread. Any other state shows the progress
 * dialog and starts playback on a new thread through NowPlayingPlayRunnable.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.AppLog;

class NowPlayingPlayPauseListener implements View.OnClickListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingPlayPauseListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - play/pause pressed...");

        // The current zone is fetched again for each check and call instead of being held in a
        // local variable.
        if (activity.playerManager.isPlaying(activity.playbackManager.getCurrentZone())) {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently playing so, sending pause...");
            activity.playerManager.pause(activity.playbackManager.getCurrentZone());
        } else if (activity.playerManager.isPaused(activity.playbackManager.getCurrentZone())) {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently paused so, sending resume...");
            activity.playerManager.resume(activity.playbackManager.getCurrentZone());
        } else { //e.g. stopped
            // Stopped and any other state end up here; this is the only branch that shows progress
            // and moves work off the UI thread.
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - ========== currently in neither playing not pause state...");
            activity.showProgressDialog();
            final Thread runner = new Thread(new NowPlayingPlayRunnable(this));
            runner.start();
        }
    }
}
