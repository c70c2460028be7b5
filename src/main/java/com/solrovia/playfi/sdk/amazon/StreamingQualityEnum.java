/*
 * Streaming qualities of Amazon Music. The ordinal is what is stored and what the native layer
 * gets, so the order must not change.
 */
package com.solrovia.playfi.sdk.amazon;

public enum StreamingQualityEnum {
    STANDARD,
    HD,
    ULTRA_HD_48KHz,
    ULTRA_HD_96KHz,
    ULTRA_HD_192KHz;

    /**
     * @return the quality with the given ordinal, STANDARD for an unknown one
     */
    public static StreamingQualityEnum fromValue(final int value) {
        for (StreamingQualityEnum quality : values()) {
            if (quality.ordinal() == value) {
                return quality;
            }
        }
        return STANDARD;
    }
}
