package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

/**
 * Runs on a worker thread when play is pressed while nothing plays: starts the queue again at its
 * current track on the current zone, then has the please-wait dialog dismissed.
 */
class NowPlayingPlayRunnable implements Runnable {
    final NowPlayingPlayPauseListener owner;

    NowPlayingPlayRunnable(NowPlayingPlayPauseListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GooglePlayMusicManager manager = owner.activity.googlePlayMusicManager;
        GooglePlayTrack track = manager.getCurrentTrack();
        if (track != null) {
            manager.playTrack(track, manager.getQueue(), owner.activity.playbackManager.getCurrentZone());
        }
        owner.activity.requestDismissDialog();
    }
}
