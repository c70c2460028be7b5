/*
 * Holds the last Deezer playback error, and its zone, until the screen that shows it clears it,
 * and tells the app's listener when one arrives.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.Zone;

public class DeezerDataManager {

    /** Told of each playback error as it arrives. */
    public interface OnDataReadyListener {
        void onDataReady(DeezerErrorCode deezerErrorCode);
    }

    private static final DeezerDataManager INSTANCE = new DeezerDataManager();
    private DeezerErrorCode error;
    private Zone source;
    private OnDataReadyListener errorListener;

    public static DeezerDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorListener(OnDataReadyListener listener) {
        errorListener = listener;
    }

    public synchronized DeezerErrorCode getError() {
        return error;
    }

    public synchronized Zone getSource() {
        return source;
    }

    /** Zone of the last error; the same as getSource. */
    public synchronized Zone getErrorZone() {
        return source;
    }

    public synchronized void clearError() {
        error = null;
        source = null;
    }

    void setError(DeezerErrorCode error, Zone zone) {
        OnDataReadyListener listener;
        synchronized (this) {
            this.error = error;
            this.source = zone;
            listener = errorListener;
        }
        if (listener != null) {
            listener.onDataReady(error);
        }
    }
}
