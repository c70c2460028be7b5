/*
 * Checks on a worker thread whether the current zone has a next track. If it has none, it pauses
 * that zone and sends an empty message to the activity's end-of-playlist handler; otherwise it
 * does nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.AppLog;

class PlaylistEndRunnable implements Runnable {
    final NowPlayingNextClickListener task;

    PlaylistEndRunnable(NowPlayingNextClickListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.activity.playerManager.hasNext(task.activity.playbackManager.getCurrentZone())) {
            AppLog.error("temp4", "End of Playlist (5)");
            task.activity.playerManager.pause(task.activity.playbackManager.getCurrentZone());
            task.activity.endOfPlaylistHandler.sendEmptyMessage(0);
        }
    }
}
