package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Brings a zone's media session and notification up to date, off the caller's thread.
 */
class RefreshTask implements Runnable {
    private final PlayFiPlayer player;
    private final Zone zone;

    RefreshTask(PlayFiPlayer player, Zone zone) {
        this.player = player;
        this.zone = zone;
    }

    @Override
    public void run() {
        player.refreshZone(zone);
    }
}
