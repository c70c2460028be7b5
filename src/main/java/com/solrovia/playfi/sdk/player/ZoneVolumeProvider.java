/*
 * Routes the media session's volume requests to the controller for the player's current zone. With
 * no current zone, a request is dropped and the reported level stays unchanged.
 */
package com.solrovia.playfi.sdk.player;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Lets the phone's volume keys set the volume of the zone that the media session shows.
 */
class ZoneVolumeProvider extends VolumeProviderCompat {

    private final PlayFiPlayer player;
    private final PlayFiController controller;

    ZoneVolumeProvider(PlayFiPlayer player, int volumeControl, int maxVolume, int currentVolume, PlayFiController controller) {
        super(volumeControl, maxVolume, currentVolume);
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void onSetVolumeTo(int volume) {
        // Read on each call, so the volume follows whichever zone the player holds at that moment.
        final Zone zone = player.currentSource;
        if (zone != null) {
            controller.setVolumeForZone(volume, zone);
            setCurrentVolume(volume);
        }
    }

    @Override
    public void onAdjustVolume(int direction) {
        // Clamped to 0..max, so at 0 a step of -1 asks for 0 again, and at max a step of +1 asks
        // for max.
        onSetVolumeTo(Math.max(0, Math.min(getMaxVolume(), getCurrentVolume() + direction)));
    }
}
