/*
 * Reports that playback reached the end of the playlist. The report goes through the activity's
 * tracker, keyed on the playback manager's current session key, so a run whose key is already
 * marked does nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.AppLog;

/**
 * Reports the end of the playlist once for the current session key.
 */
class EndOfPlaylistCheck implements Runnable {
    final NowPlayingPlayPauseListener owner;
    /**
     * Constructor for the Runnable
     *
     * @param the_owner the calling instance
     */
    EndOfPlaylistCheck(NowPlayingPlayPauseListener the_owner) {
        owner = the_owner;
    }
    /**
     * If the end of the playlist was not reported yet, marks it as reported and notifies the
     * end of playlist handler.
     */
    @Override
    public void run() {
        // The mark comes before the message, so a later run for the same key finds it reported and
        // stops. The key is fetched separately for the check and for the mark.
        if (!owner.activity.endOfPlaylistTracker.isReported(owner.activity.playbackManager.getSessionKey())) {
            AppLog.warn("temp4", "End of Playlist (6)");
            owner.activity.endOfPlaylistTracker.markReported(owner.activity.playbackManager.getSessionKey());
            owner.activity.endOfPlaylistHandler.sendEmptyMessage(0);
        }
    }
}
