/*
 * Thumb ratings of a station track; the value is the rating string the service stores on the
 * track, the ordinal is what a rating request sends.
 */
package com.solrovia.playfi.sdk.amazon;

public enum ThumbRating {
    THUMBS_UP("THUMBS_UP"),
    THUMBS_DOWN("THUMBS_DOWN"),
    NEUTRAL("NEUTRAL");

    private final String value;

    ThumbRating(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
