/*
 * Kinds of playback event report: a start or a stop of the track.
 */
package com.solrovia.playfi.sdk.amazon;

public enum PlaybackEventType {
    START(0),
    STOP(1);

    private final int value;

    PlaybackEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
