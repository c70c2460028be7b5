/*
 * Runnable that passes a stored string result to a Handler2's onZoneResult, converting the channel
 * index to a zone through the singleton when it runs.
 */
package com.solrovia.playfi.sdk.controller;

class StringCallbackTask implements Runnable {
    final PlayFiSingleton singleton;
    final Handler2 handler;
    final String result;
    final int channel;

    StringCallbackTask(PlayFiSingleton singleton, Handler2 handler, String result, int channel) {
        this.singleton = singleton;
        this.handler = handler;
        this.result = result;
        this.channel = channel;
    }
    @Override
    public void run() {
        handler.onZoneResult(result, singleton.zoneFromIndex(channel));
    }

}
