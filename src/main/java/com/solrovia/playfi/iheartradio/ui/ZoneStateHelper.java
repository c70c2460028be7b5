/*
 * Static wrappers over the shared PlayerManager instance, used to ask about a zone's source and
 * play state; nothing is cached, so each call asks the manager anew.
 */
package com.solrovia.playfi.iheartradio.ui;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * What a zone plays, as the iHeartRadio screens ask it.
 */
final class ZoneStateHelper {

    private ZoneStateHelper() {
    }

    static PlaybackSource getPlaybackSource(Zone zone) {
        PlaybackSource source = PlayerManager.getInstance().getPlaybackSource(zone);
        // A zone with no source reads as NO_MUSIC_SOURCE, so callers compare sources without a
        // null check.
        return source != null ? source : PlaybackSource.NO_MUSIC_SOURCE;
    }

    static boolean isPlaying(Zone zone) {
        return PlayerManager.getInstance().isPlaying(zone);
    }

    static boolean isPaused(Zone zone) {
        return PlayerManager.getInstance().isPaused(zone);
    }
}
