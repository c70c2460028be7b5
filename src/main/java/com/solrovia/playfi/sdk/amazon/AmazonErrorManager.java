/*
 * Keeps the most recent error and the zone it came from in one shared instance. When a listener is
 * registered, each reported error is also delivered to it on the main thread. Callers read the
 * stored error with getError and reset it with clearError.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Holds the last reported error and dispatches it to the listener on the main thread.
 */

public class AmazonErrorManager {

    private Error error;
    private Zone errorSource;
    ErrorListener errorListener;

    /**
     * Helper method to get the correct instance of our class that model the singleton design pattern.
     *
     * @return amazonErrorManager The singleton instance of this class.
     */
    public static AmazonErrorManager getInstance() {
        return InstanceHolder.instance;
    }


    public Zone getErrorSource(){
        return errorSource;
    }

    public void clearError() {
        // Only the error is cleared, so getErrorSource still returns the zone of the last report.
        error = null;
    }

    public interface ErrorListener {
        void onError(Error error);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void reportError(Error error, Zone eventSource) {
        // A null error returns before any state changes, so the previous error and its source stay
        // as they were.
        if (error == null) {
            return;
        }

        this.error = error;
        this.errorSource = eventSource;

        if (errorListener != null) {
            // Posting to the main looper lets reportError be called from any thread while the
            // dispatch runs on the main thread. The listener is checked at report time, so errors
            // reported before a listener is set are stored but never dispatched.
            Handler uiThreadHandler = new Handler(Looper.getMainLooper());
            uiThreadHandler.post(new ErrorDispatchTask(this, error));
        }
    }

    public Error getError() {
        return error;
    }

    /**
     * Reports an error of the service (a browse or a track that failed) for the zone.
     */
    public void handleError(Error error, Zone zone) {
        reportError(error, zone);
    }

    /**
     * Forgets the last error, as at sign-out.
     */
    public void resetGeneralError() {
        clearError();
    }

    /**
     * This private inner static class holds our amazon error manager instance, allowing it to be a lazy-loading
     * singleton.
     */
    private static class InstanceHolder {
        private static final AmazonErrorManager instance = new AmazonErrorManager();
    }

}
