/*
 * Holds a zone, the source it played before and the source it plays now. When run, it hands these
 * unchanged to the callback's onAudioContentSourceChanged. Posting it delivers the change on the
 * thread of the handler that runs it.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Tells a callback that a zone's music source changed, on the player's handler.
 */
class PlaybackRunnable implements Runnable {
    private final PlayFiPlayer player;
    private final PlayerCallback callback;
    private final Zone zone;
    private final PlaybackSource previousSource;
    private final PlaybackSource source;

    PlaybackRunnable(PlayFiPlayer player, PlayerCallback callback, Zone zone, PlaybackSource previousSource,
            PlaybackSource source) {
        this.player = player;
        this.callback = callback;
        this.zone = zone;
        this.previousSource = previousSource;
        this.source = source;
    }

    @Override
    public void run() {
        callback.onAudioContentSourceChanged(zone, previousSource, source);
    }
}
