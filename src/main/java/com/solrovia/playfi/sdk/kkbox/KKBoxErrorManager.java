/*
 * Holds the last KKBOX playback error, and its zone, and tells the app's listener when one
 * arrives.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.models.Error;

/**
 * One instance serves the whole process. Each getter locks separately, so reading the code and
 * then the error can mix two errors if setError runs in between.
 */
public class KKBoxErrorManager {

    /** Told of each playback error as it arrives. */
    public interface ErrorListener {
        void onError(KKBoxErrorCode errorCode, Error error);
    }

    private static final KKBoxErrorManager INSTANCE = new KKBoxErrorManager();
    private KKBoxErrorCode errorCode;
    private Error error;
    private Zone errorSource;
    private ErrorListener listener;

    public static KKBoxErrorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }

    public synchronized KKBoxErrorCode getErrorCode() {
        return errorCode;
    }

    public synchronized Error getError() {
        return error;
    }

    public synchronized Zone getErrorSource() {
        return errorSource;
    }

    /**
     * Only the stored error is cleared; the listener stays registered.
     */
    public synchronized void clearError() {
        errorCode = null;
        error = null;
        errorSource = null;
    }

    void setError(KKBoxErrorCode errorCode, Error error, Zone zone) {
        ErrorListener current;
        // The three fields and the listener are captured together under the lock, so the listener
        // receives exactly the error it was stored with.
        synchronized (this) {
            this.errorCode = errorCode;
            this.error = error;
            this.errorSource = zone;
            current = listener;
        }
        // Called outside the lock on setError's thread, so other threads can read or clear the
        // error while the listener runs; the zone is not passed and is read through
        // getErrorSource.
        if (current != null) {
            current.onError(errorCode, error);
        }
    }
}
