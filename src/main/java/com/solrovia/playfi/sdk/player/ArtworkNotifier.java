/*
 * Carries one artwork change to a MetadataListener as a Runnable. The constructor fixes the zone,
 * source, bitmap and default flag, and run passes them on to onArtworkChanged without change. This
 * lets the call be built now and posted to run later on another thread.
 */
package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Tells a metadata listener of a zone's new artwork, on the player's handler.
 */
class ArtworkNotifier implements Runnable {
    private final PlayFiPlayer player;
    private final MetadataListener listener;
    private final Zone zone;
    private final PlaybackSource source;
    private final Bitmap artwork;
    /**
     * Passed to the listener as given; this class does not act on it.
     */
    private final boolean isDefault;

    ArtworkNotifier(PlayFiPlayer player, MetadataListener listener, Zone zone, PlaybackSource source, Bitmap artwork,
            boolean isDefault) {
        this.player = player;
        this.listener = listener;
        this.zone = zone;
        this.source = source;
        this.artwork = artwork;
        this.isDefault = isDefault;
    }

    @Override
    public void run() {
        // Makes the same call with the same values each time run is called, and nothing here
        // checks for a null listener.
        listener.onArtworkChanged(zone, source, artwork, isDefault);
    }
}
