/*
 * Pauses the active zone while the phone is in a call and resumes it afterwards, using the
 * player's interruptedByCall flag. The flag ties the resume to a pause that this listener made.
 */
package com.solrovia.playfi.sdk.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Pauses the active zone during a phone call when the user asked for it, and resumes it after the
 * call.
 */
class PhoneCallListener extends PhoneStateListener {

    private final PlayFiPlayer player;

    PhoneCallListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // With no active zone, the event is dropped and the flag keeps its value.
        final Zone zone = player.activeZone;
        if (zone == null) {
            return;
        }
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // Any state other than idle, that is ringing or off-hook, counts as a call. For example,
        // ringing on a playing zone with pause-on-call set pauses it and sets the flag. Going
        // off-hook then finds the zone not playing and does nothing.
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            if (player.isPauseOnPhoneCall() && player.isPlaying(zone)) {
                player.interruptedByCall = true;
                player.pause(zoneIndex);
            }
        } else if (player.interruptedByCall) {
            // The flag is cleared before the resume, so a second idle event does not resume the
            // zone again.
            player.interruptedByCall = false;
            player.resume(zoneIndex);
        }
    }
}
