/*
 * Sends one repeat toggle transport command carrying repeatInfo. It maps the command's boolean
 * outcome to a succeed or failed result and reports that result as a media event with repeatStatus
 * attached.
 */
package com.solrovia.playfi.sdk.controller;

class TransportRepeatTask implements Runnable {

    private final String repeatStatus;

    private final String repeatInfo;

    private final PlayFiSingleton playFi;

    /**
     * The constructor takes repeatInfo before repeatStatus, the reverse of the field order.
     */
    TransportRepeatTask(PlayFiSingleton playFi, String repeatInfo, String repeatStatus) {
        this.playFi = playFi;
        this.repeatInfo = repeatInfo;
        this.repeatStatus = repeatStatus;
    }

    public void run() {

        // Send repeat toggle request and fetch success value
        ControlResult result = (playFi.sendTransportCommand(repeatInfo, CommandType.TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST)) ? ControlResult.STATE_RTC_REPEAT_SUCCEED : ControlResult.STATE_RTC_REPEAT_FAILED;

        playFi.notifyMediaEvent(result, repeatStatus);
    }
}
