/*
 * When run, sends a next-track transport command to one device and turns its boolean outcome into
 * STATE_RTC_NEXT_TRACK_SUCCEED or STATE_RTC_NEXT_TRACK_FAILED. It passes that result to
 * notifyMediaEvent together with the id received as sessionId.
 */
package com.solrovia.playfi.sdk.controller;

class NextTrackRunnable implements Runnable {

    final PlayFiSingleton outer;
    final String deviceId;
    final String listenerId;

    NextTrackRunnable(PlayFiSingleton playFiSingleton, String deviceId, String sessionId) {
        outer = playFiSingleton;
        this.deviceId = deviceId;
        this.listenerId = sessionId;
    }

    public void run() {
        ControlResult result = outer.sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_NEXT_REQUEST)
                ? ControlResult.STATE_RTC_NEXT_TRACK_SUCCEED
                : ControlResult.STATE_RTC_NEXT_TRACK_FAILED;

        outer.notifyMediaEvent(result, listenerId);
    }
}
