/*
 * One entry of the Deezer search history.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

/**
 * Pairs a search text with the time it was kept, both set once in the constructor; SettingsManager
 * fills the time from System.currentTimeMillis and keeps entries newest first.
 */
public class PairingResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String value;
    private final long time;

    public PairingResult(String value, long time) {
        this.value = value;
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
