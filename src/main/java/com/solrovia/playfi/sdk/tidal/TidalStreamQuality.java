/*
 * The stream qualities of Tidal, lowest first, with the name the service uses for each.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalStreamQuality {
    LOW("LOW"),
    HIGH("HIGH"),
    LOSSLESS("LOSSLESS"),
    HI_RES("HI_RES");

    private final String value;

    TidalStreamQuality(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
