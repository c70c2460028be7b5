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
        TRACK("track"),
        RADIO("radio"),
        MEDIA_TRACK("media_track");

        private final String value;

        PlaybackType(String value) {
            this.value = value;
        }

        /** @return the value that browse states keep for this type */
        public String getValue() {
            return value;
        }
    }
}
