package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Holds the last playback error, and its zone, until the screen that shows it clears it.
 */
public class RadioDotComErrorManager {

    private static final RadioDotComErrorManager INSTANCE = new RadioDotComErrorManager();
    private RadioDotComResult error;
    private Zone errorZone;

    public static RadioDotComErrorManager getInstance() {
        return INSTANCE;
    }

    public synchronized RadioDotComResult getError() {
        return error;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    synchronized void setError(RadioDotComResult error, Zone zone) {
        this.error = error;
        this.errorZone = zone;
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }
}
