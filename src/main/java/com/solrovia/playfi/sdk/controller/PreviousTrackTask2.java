/*
 * Runnable that sends a previous-track transport command to one device. It then reports the
 * previous-track success or failure result through the singleton's media-event notification,
 * tagged with the caller's request id.
 */
package com.solrovia.playfi.sdk.controller;

class PreviousTrackTask2 implements Runnable {

    final PlayFiSingleton playFi;
    final String deviceId;
    final String requestId;

    PreviousTrackTask2(PlayFiSingleton playFi, String deviceId, String requestId) {
        this.playFi = playFi;
        this.deviceId = deviceId;
        this.requestId = requestId;

    }

    @Override
    public void run() {
        final ControlResult resultCode = playFi.sendTransportCommand(deviceId,CommandType.TRANSPORT_CONTROL_PREVIOUS_REQUEST)
                ? ControlResult.STATE_RTC_PREVIOUS_TRACK_SUCCEED
                : ControlResult.STATE_RTC_PREVIOUS_TRACK_FAILED;
        playFi.notifyMediaEvent(resultCode, requestId);
    }
}
