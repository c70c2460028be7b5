/*
 * Runnable that sends a play transport command to one device. It then reports play succeeded or
 * play failed through the singleton's media-event notification, tagged with the caller's request
 * id.
 */
package com.solrovia.playfi.sdk.controller;

class PlayTask2 implements Runnable {
    final PlayFiSingleton playFi;
    final String deviceId;
    final String requestId;

    PlayTask2(PlayFiSingleton playFi, String deviceId, String requestId) {
        this.playFi = playFi;
        this.deviceId = deviceId;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        final ControlResult resultCode = playFi.sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_PLAY_REQUEST)
                ? ControlResult.STATE_RTC_PLAY_SUCCEED
                : ControlResult.STATE_RTC_PLAY_FAILED;
        playFi.notifyMediaEvent(resultCode, requestId);
    }
}
