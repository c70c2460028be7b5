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

        // Playing pauses and paused resumes. Each state query and command targets the device the
        // playback manager holds at that moment.
        if (activity.controller.isPlaying(activity.playbackManager.getDevice())) {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently playing so, sending pause...");
            activity.controller.pause(activity.playbackManager.getDevice());
        } else if (activity.controller.isPaused(activity.playbackManager.getDevice())) {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently paused so, sending resume...");
            activity.controller.resume(activity.playbackManager.getDevice());
        } else { //e.g. stopped
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - ========== currently in neither playing not pause state...");
            // From any other state, such as stopped, playback starts on a background thread while
            // the progress dialog shows.
            activity.showProgressDialog();
            final Thread runner = new Thread(new NowPlayingPlayRunnable(this));
            runner.start();
        }
    }
}
