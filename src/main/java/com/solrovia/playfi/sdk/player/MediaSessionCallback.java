/*
 * Carries out the media session's transport callbacks by calling the player for one zone. The zone
 * is the target when the target is a Zone, or else the player's active zone, read anew at each
 * callback. Each callback does nothing while that lookup gives no zone. Play and pause pass the
 * controller's index of the zone, while next, previous and stop pass the zone itself.
 */
package com.solrovia.playfi.sdk.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Carries out the media session's transport buttons (lock screen, headset, car) on the zone that
 * the session shows.
 */
class MediaSessionCallback extends MediaSessionCompat.Callback {

    private final PlayFiPlayer player;
    /**
     * Either a Zone that fixes the session to that zone, or any other value, including null, which
     * makes the session follow the active zone.
     */
    private final Object target;

    MediaSessionCallback(PlayFiPlayer player, Object target) {
        this.player = player;
        this.target = target;
    }

    /**
     * Reading activeZone here rather than in the constructor means a session without a fixed zone
     * acts on whichever zone is active when the button is pressed.
     */
    private Zone zone() {
        return target instanceof Zone ? (Zone) target : player.activeZone;
    }

    @Override
    public void onPlay() {
        final Zone zone = zone();
        if (zone != null) {
            player.resume(PlayFiController.getInstance().zoneToIndex(zone));
        }
    }

    @Override
    public void onPause() {
        final Zone zone = zone();
        if (zone != null) {
            player.pause(PlayFiController.getInstance().zoneToIndex(zone));
        }
    }

    @Override
    public void onSkipToNext() {
        final Zone zone = zone();
        if (zone != null) {
            player.goToNextTrack(true, zone, true, false, false);
        }
    }

    @Override
    public void onSkipToPrevious() {
        final Zone zone = zone();
        if (zone != null) {
            player.skipToPrevious(zone, true);
        }
    }

    /**
     * Stop goes straight to stopZone on the zone rather than through pause.
     */
    @Override
    public void onStop() {
        final Zone zone = zone();
        if (zone != null) {
            player.stopZone(zone);
        }
    }
}
