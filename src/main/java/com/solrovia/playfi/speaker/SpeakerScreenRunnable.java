/*
 * Runnable that makes the zone module launch its speaker control when it runs.
 */
package com.solrovia.playfi.speaker;

/**
 * <p>
 * Launches the Speaker Screen.
 */
class SpeakerScreenRunnable implements Runnable {
    final ZoneModule screen;

    SpeakerScreenRunnable(ZoneModule zoneModule) {
        this.screen = zoneModule;
    }

    public void run() {
        screen.launchSpeakerControl();
    }
}
