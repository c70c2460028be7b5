package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Records a request's message for a zone, off the caller's thread.
 */
class ZoneRequestRunnable implements Runnable {
    private final PlayFiPlayer player;
    private final String value;
    private final Zone zone;

    ZoneRequestRunnable(PlayFiPlayer player, String value, Zone zone) {
        this.player = player;
        this.value = value;
        this.zone = zone;
    }

    @Override
    public void run() {
        player.setLastMessage(value, zone);
    }
}
