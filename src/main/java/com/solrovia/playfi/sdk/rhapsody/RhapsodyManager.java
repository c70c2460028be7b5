package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Holds the last playback error, and its zone, until the screen that shows it clears it.
 */
public class RhapsodyManager {

    private static final RhapsodyManager INSTANCE = new RhapsodyManager();
    private RhapsodyErrorCode error;
    private Zone errorZone;

    public static RhapsodyManager getInstance() {
        return INSTANCE;
    }

    public synchronized RhapsodyErrorCode getError() {
        return error;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    synchronized void setError(RhapsodyErrorCode error, Zone zone) {
        this.error = error;
        this.errorZone = zone;
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }
}
