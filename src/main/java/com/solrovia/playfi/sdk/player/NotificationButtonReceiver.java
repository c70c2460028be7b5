/*
 * Receives the player notification's button broadcasts and carries each one out on the player's
 * active zone. It picks the button by the end of the intent action and calls the player's next,
 * previous, pause or resume, or stop calls.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Acts on the buttons of the player notification (next, previous, play/pause, close) for the
 * active zone.
 */
class NotificationButtonReceiver extends BroadcastReceiver {

    private final PlayFiPlayer player;

    NotificationButtonReceiver(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Zone zone = player.activeZone;
        // With no action or no active zone, the broadcast is ignored.
        if (action == null || zone == null) {
            return;
        }
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // The action is matched by its end because the sender puts a prefix before the button
        // name. The screens, for example, register getPackageName() followed by the close action.
        // An action matching no button does nothing.
        if (action.endsWith("PLAYFI_NOTIFICATION_NEXT_BUTTON")) {
            player.goToNextTrack(true, zone, true, false, false);
        } else if (action.endsWith("PLAYFI_NOTIFICATION_PREVIOUS_BUTTON")) {
            player.skipToPrevious(zone, true);
        } else if (action.endsWith("PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON")) {
            // Play/pause follows the zone's state at the press: a playing zone pauses, and any
            // other zone resumes.
            if (player.isPlaying(zone)) {
                player.pause(zoneIndex);
            } else {
                player.resume(zoneIndex);
            }
        } else if (action.endsWith("PLAYFI_NOTIFICATION_CLOSE_BUTTON")) {
            // Close calls requestStop before it stops the active zone.
            player.requestStop();
            player.stopZone(zone);
        }
    }
}
