package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Moves a zone's stream and its reported position to a new time, off the caller's thread, and lets
 * seeks through again.
 */
class PlaylistVisibility implements Runnable {
    private final PlayFiPlayer player;
    private final Zone zone;
    private final int progressSec;
    private final int zoneIndex;

    PlaylistVisibility(PlayFiPlayer player, Zone zone, int progressSec, int zoneIndex) {
        this.player = player;
        this.zone = zone;
        this.progressSec = progressSec;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        player.setPlaybackOffset(progressSec * 1000L, zone);
        player.setTimeoutMillis(progressSec, zone);
        player.setElapsedSeconds(progressSec, zone);
        player.setUpdateFlag(true, zone);
    }
}
