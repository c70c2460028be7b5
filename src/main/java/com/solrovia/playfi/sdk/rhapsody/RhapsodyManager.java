package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Holds the last playback error, and its zone, until the screen that shows it clears it.
 */
public class RhapsodyManager {
    /** Told of each playback error as it arrives. */
    public interface ErrorListener {
        void onError(RhapsodyErrorCode error);
    }
    private ErrorListener listener;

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

    public synchronized void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }
    void setError(RhapsodyErrorCode error, Zone zone) {
        ErrorListener current;
        synchronized (this) {
            this.error = error;
            this.errorZone = zone;
            current = listener;
        }
        if (current != null) {
            current.onError(error);
        }
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }
}
