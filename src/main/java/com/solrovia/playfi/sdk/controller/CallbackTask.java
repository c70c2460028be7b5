/*
 * Runnable that delivers one pairing state change to a PairingEventListener, passing on the event
 * and file name captured at construction.
 */
package com.solrovia.playfi.sdk.controller;

class CallbackTask implements Runnable {
    final PlayFiSingleton singleton;
    final PairingEventListener listener;
    final ControllerEvent event;
    final String fileName;
    final int channel;

    CallbackTask(PlayFiSingleton singleton, PairingEventListener listener, ControllerEvent event, String fileName, int channel) {
        this.singleton = singleton;
        this.listener = listener;
        this.event = event;
        this.fileName = fileName;
        this.channel = channel;
    }
    @Override
    public void run() {
        // The channel index is converted to a zone only when the task runs.
        listener.onStateChanged(event, fileName, singleton.zoneFromIndex(channel));
    }

}
