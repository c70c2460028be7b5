package com.solrovia.playfi.sdk.rhapsody;

/**
 * Enumerations of the Rhapsody client.
 */
public final class RhapsodyEnums {

    private RhapsodyEnums() {
    }

    /**
     * What a Rhapsody playback plays.
     */
    public enum PlaybackType {
        TRACK,
        RADIO,
        MEDIA_TRACK
    }
}
