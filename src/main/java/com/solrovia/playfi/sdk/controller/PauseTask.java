/*
 * Runnable that sends a pause transport command to one device. It then reports the outcome, pause
 * succeeded or pause failed, through the singleton's media-event notification, tagged with the
 * caller's request id.
 */
package com.solrovia.playfi.sdk.controller;

class PauseTask implements Runnable {

    final PlayFiSingleton playFi;
    final String deviceId;
    final String requestId;

    PauseTask(PlayFiSingleton playFi, String deviceId, String requestId) {
        this.playFi = playFi;
        this.deviceId = deviceId;
        this.requestId = requestId;

    }

    @Override
    public void run() {
        final ControlResult resultCode = playFi.sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_PAUSE_REQUEST)
                ? ControlResult.STATE_RTC_PAUSE_SUCCEED
                : ControlResult.STATE_RTC_PAUSE_FAILED;
        playFi.notifyMediaEvent(resultCode, requestId);
    }
}
