package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Tells a state listener that a zone's playback changed, with its error, on the player's handler.
 */
class StateNotifier implements Runnable {
    private final PlayFiPlayer player;
    private final PlayerStateListener listener;
    private final Zone zone;
    private final PlaybackSource source;
    private final MediaErrorCode code;

    StateNotifier(PlayFiPlayer player, PlayerStateListener listener, Zone zone, PlaybackSource source, MediaErrorCode code) {
        this.player = player;
        this.listener = listener;
        this.zone = zone;
        this.source = source;
        this.code = code;
    }

    @Override
    public void run() {
        listener.onStateChanged(zone, source, code);
    }
}
