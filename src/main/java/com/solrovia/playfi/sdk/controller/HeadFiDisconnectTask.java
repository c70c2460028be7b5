package com.solrovia.playfi.sdk.controller;

import java.util.List;

class HeadFiDisconnectTask implements Runnable {

    private final List devices;

    private final String groupKey;

    private final PlayFiSingleton playFi;

    HeadFiDisconnectTask(PlayFiSingleton playFi, List devices, String groupKey) {
        this.playFi = playFi;
        this.devices = devices;
        this.groupKey = groupKey;
    }

    /**
     * One request object serves every speaker in turn. Each speaker gets its own event, and a
     * failure does not stop the loop.
     */
    public void run() {

        // Create a new SSL Socket instance
        SSLSocketJNI request = new SSLSocketJNI();

        // Create blank message
        ControlResult result;

        // Loop over the HeadFi set to the disconnect
        for (Object o : devices) {
            // Elements must be Strings; any other type throws ClassCastException and ends the run.
            String speakerName = (String) o;

            // Send a TV Multiroom disconnect and listen for a response
            boolean success = request.headFiDisconnectRequestNegotiation(groupKey, speakerName, playFi.isReady(), 20);

            result = success ? ControlResult.STATE_TV_MULTIROOM_DISCONNECT_SUCCEED : ControlResult.STATE_TV_MULTIROOM_DISCONNECT_FAILED;

            playFi.notifyMediaEvent(result, speakerName);
        }
    }
}
