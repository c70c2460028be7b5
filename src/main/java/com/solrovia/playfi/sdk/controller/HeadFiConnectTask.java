package com.solrovia.playfi.sdk.controller;

import java.util.List;

class HeadFiConnectTask implements Runnable {

    private final List devices;

    private final String sourceName;

    private final String sourceKey;

    private final PlayFiSingleton playFi;

    HeadFiConnectTask(PlayFiSingleton playFi, List devices, String sourceName, String sourceKey) {
        this.playFi = playFi;
        this.devices = devices;
        this.sourceName = sourceName;
        this.sourceKey = sourceKey;
    }

    /**
     * One request object serves every device in turn. Each device gets its own event, and a
     * failure does not stop the loop.
     */
    public void run() {

        // Create a new SSL Socket instance
        SSLSocketJNI request = new SSLSocketJNI();

        // Create blank message
        ControlResult result;

        // Loop over the HeadFi set to the connect
        for (Object o : devices) {
            // Elements must be Strings; any other type throws ClassCastException and ends the run.
            String deviceName = (String) o;

            // Send a TV Multiroom connect and listen for a response
            boolean success = request.headFiConnectRequestNegotiation(sourceName, deviceName, sourceKey, playFi.isReady(), 20);

            result = success ? ControlResult.STATE_TV_MULTIROOM_CONNECT_SUCCEED : ControlResult.STATE_TV_MULTIROOM_CONNECT_FAILED;

            playFi.notifyMediaEvent(result, deviceName);
        }
    }
}
