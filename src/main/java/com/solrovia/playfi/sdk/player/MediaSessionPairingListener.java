/*
 * Listens to the controller's pairing events and copies the active zone's volume into the media
 * session's volume provider. The provider then shows the speakers' volume after it changes on the
 * speakers.
 */
package com.solrovia.playfi.sdk.player;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Keeps the media session's volume at the zone's volume when the speakers report a change.
 */
class MediaSessionPairingListener implements PairingEventListener {

    private final PlayFiPlayer player;
    private final PlayFiController controller;
    private final VolumeProviderCompat volumeProvider;

    MediaSessionPairingListener(PlayFiPlayer player, PlayFiController controller, VolumeProviderCompat volumeProvider) {
        this.player = player;
        this.controller = controller;
        this.volumeProvider = volumeProvider;
    }

    /**
     * The event type and the primary id are not read, so every event for the active zone leads to
     * a fresh read of the volume.
     */
    @Override
    public void onStateChanged(ControllerEvent state, String primaryId, Zone zone) {
        // The zone is compared by reference with activeZone, and events for any other zone change
        // nothing.
        if (zone != null && zone == player.activeZone) {
            final int volume = controller.getZoneVolume(zone);
            // A reported volume of 255 is not passed on to the provider, which keeps its last
            // value.
            if (volume != 255) {
                volumeProvider.setCurrentVolume(volume);
            }
        }
    }
}
