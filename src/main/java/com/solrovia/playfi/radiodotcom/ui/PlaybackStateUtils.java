package com.solrovia.playfi.radiodotcom.ui;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * The playback state of a zone as the Radio.com screen reads it.
 */
final class PlaybackStateUtils {

    private PlaybackStateUtils() {
    }

    static PlaybackSource getPlaybackSource(Zone zone) {
        return PlayerManager.getInstance().getPlaybackSource(zone);
    }

    /**
     * @return whether the zone plays or is paused
     */
    static boolean isPlaybackActive(Zone zone) {
        return PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone);
    }

    /**
     * @return whether the zone is still buffering what it was asked to play
     */
    static boolean isPlaybackPending(Zone zone) {
        return PlayerManager.getInstance().isBuffering(zone);
    }
}
