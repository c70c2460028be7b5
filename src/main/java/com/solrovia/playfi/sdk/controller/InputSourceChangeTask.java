/*
 * Runs one input source change for a device. It clears the device's stored availability result,
 * sends the change request through a new SSL socket, reports success or failure as a media event,
 * and then stores the outcome. Both map updates hold listLock, the lock that other users of
 * deviceAvailability share.
 */
package com.solrovia.playfi.sdk.controller;

class InputSourceChangeTask implements Runnable {

    private final String deviceAddress;

    private final String inputSourceName;

    private final String inputSourceId;

    private final PlayFiSingleton playFi;

    InputSourceChangeTask(PlayFiSingleton playFi, String deviceAddress, String inputSourceName, String inputSourceId) {
        this.playFi = playFi;
        this.deviceAddress = deviceAddress;
        this.inputSourceName = inputSourceName;
        this.inputSourceId = inputSourceId;
    }

    public void run() {

        // Remove the stored result for this device
        synchronized (playFi.listLock) {
            // Until the request ends, the map has no entry for this device, so no stale result is
            // visible.
            playFi.deviceAvailability.remove(deviceAddress);
        }

        // Create SSL Socket instance and send change request
        SSLSocketJNI request = new SSLSocketJNI();
        boolean success = request.headFiInputSourceChangeRequestNegotiation(inputSourceName, deviceAddress, inputSourceId, playFi.isReady(), 20);

        ControlResult result = success ? ControlResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED : ControlResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED;

        playFi.notifyMediaEvent(result, deviceAddress);

        // Store the result for this device
        synchronized (playFi.listLock) {
            playFi.deviceAvailability.put(deviceAddress, success);
        }
    }
}
