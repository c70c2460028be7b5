/*
 * Holds the last Tidal playback error, with its message and zone, until the screen that shows it
 * clears it, and tells the app's listener when one arrives.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.Zone;

public class TidalSessionState {

    /** Told of each playback error as it arrives. */
    public interface ErrorListener {
        void onError(TidalResultCode errorEnum, String errorMessage);
    }

    private static final TidalSessionState INSTANCE = new TidalSessionState();
    private TidalResultCode errorEnum;
    private String errorMessage;
    private Zone errorZone;
    private ErrorListener errorListener;

    public static TidalSessionState getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public synchronized TidalResultCode getErrorEnum() {
        return errorEnum;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    public synchronized void clearError() {
        errorEnum = null;
        errorMessage = null;
        errorZone = null;
    }

    void setError(TidalResultCode errorEnum, String errorMessage, Zone zone) {
        ErrorListener listener;
        synchronized (this) {
            this.errorEnum = errorEnum;
            this.errorMessage = errorMessage;
            this.errorZone = zone;
            listener = errorListener;
        }
        if (listener != null) {
            listener.onError(errorEnum, errorMessage);
        }
    }
}
