package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Tells a player listener of an event of a zone, on the player's handler, if the listener still
 * listens to the zone then (a screen that went away in the meantime has removed itself).
 */
class TrackNotifier implements Runnable {
    private final PlayFiPlayer player;
    private final PlayerListener listener;
    private final Zone zone;
    private final PlaybackSource source;
    private final PlayerEvent event;

    TrackNotifier(PlayFiPlayer player, PlayerListener listener, Zone zone, PlaybackSource source, PlayerEvent event) {
        this.player = player;
        this.listener = listener;
        this.zone = zone;
        this.source = source;
        this.event = event;
    }

    @Override
    public void run() {
        if (player.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].playerListeners.contains(listener)) {
            listener.onEvent(zone, source, event);
        }
    }
}
