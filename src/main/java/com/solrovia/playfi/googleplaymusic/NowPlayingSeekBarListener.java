/*
 * Turns seek bar drags on the now-playing screen into playback seeks. Progress is stored on the
 * activity during the drag, isSeeking marks the drag, and on release the percent is converted to a
 * position in the current zone's track. A release near the very end skips to the next track on a
 * background thread instead.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.SeekBar;

class NowPlayingSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingSeekBarListener(GooglePlayMusicNowPlayingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.seekProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set for the length of the drag and cleared in onStopTrackingTouch after the seek or skip
        // is issued.
        activity.isSeeking = true;

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // seekProgress is treated as a percent, so the bar is taken to run from 0 to 100; e.g. 50
        // with a duration of 240000 gives a position of 120000.
        float percent = (float) activity.seekProgress;

        int duration = activity.playerManager.getDuration(activity.playbackManager.getCurrentZone());
        int seekPosition = (int) (percent * 0.01 * (double) duration);
        // Anything within 10 units of the end counts as the end; e.g. with a duration of 240000, a
        // position above 239990 takes this branch.
        if((seekPosition > duration - 10)){
            activity.showProgressDialog();

            // seeking to the very end: move on to the next track in the background
            Runnable newRunnable = new SeekCompletionRunnable(this);
            Thread seekThread = new Thread(newRunnable);
            seekThread.start();
        }else {
            activity.playerManager.seekTo(seekPosition, activity.playbackManager.getCurrentZone());
        }

        activity.isSeeking = false;

    }
}
