/*
 * Runnable that sends a shuffle toggle command to one device, which flips shuffle rather than
 * setting it to a given state. It then reports shuffle succeeded or failed through the singleton's
 * media-event notification, tagged with the request id.
 */
package com.solrovia.playfi.sdk.controller;

class ShuffleTask implements Runnable {

    final PlayFiSingleton playFi;
    final String deviceId;
    final String requestId;

    ShuffleTask(PlayFiSingleton playFi, String deviceId, String requestId) {
        this.playFi = playFi;
        this.deviceId = deviceId;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        final ControlResult resultCode = playFi.sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST)
                ? ControlResult.STATE_RTC_SHUFFLE_SUCCEED
                : ControlResult.STATE_RTC_SHUFFLE_FAILED;

        playFi.notifyMediaEvent(resultCode, requestId);
    }
}
