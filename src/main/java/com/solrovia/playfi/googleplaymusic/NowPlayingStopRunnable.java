/*
 * Stops playback in the activity's current zone, reaching the activity through the stop click
 * listener that created it.
 */
package com.solrovia.playfi.googleplaymusic;

class NowPlayingStopRunnable implements Runnable {
    final NowPlayingStopClickListener task;

    NowPlayingStopRunnable(NowPlayingStopClickListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.playerManager.stop(task.activity.playbackManager.getCurrentZone());
    }
}
