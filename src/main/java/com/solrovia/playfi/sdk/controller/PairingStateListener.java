/*
 * One-shot listener that waits for its zone to become paired. It then pushes the volume stored for
 * that zone to the device given at construction and unregisters itself. An unpair event for the
 * zone also unregisters it, without sending anything.
 */
package com.solrovia.playfi.sdk.controller;

class PairingStateListener implements PairingEventListener {
    final PlayFiSingleton playFi;
    final int zoneIndex;
    final String deviceId;

    PairingStateListener(PlayFiSingleton playFi, int zoneIndex, String deviceId) {
        this.playFi = playFi;
        this.zoneIndex = zoneIndex;
        this.deviceId = deviceId;
    }

    @Override
    public void onStateChanged(ControllerEvent state, String deviceIdPrimary, Zone zone) {
        // Events for any other zone are ignored, and the listener stays registered.
        if (zoneIndex != playFi.zoneToNumber(zone)) {
            return;
        }
        if (state == ControllerEvent.STATE_PAIRED) {
            // The zone's stored volume goes out as a decimal string. Removing the listener
            // afterwards means later pairing events for the same zone resend nothing.
            playFi.sendVolumeAsync(deviceId, Integer.toString(playFi.getVolume2(zoneIndex)), zoneIndex);
            playFi.removeStateListener(this);
        } else if (state == ControllerEvent.STATE_UNPAIRED) {
            playFi.removeStateListener(this);
        }
    }
}
