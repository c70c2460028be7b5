/*
 * Keeps one process-wide record of the latest SiriusXM error and the zone it was reported for.
 * Each non-null report replaces both values. When a listener is registered, each report also
 * queues a notifier on the main looper. Callers read the stored state back through getError and
 * getErrorController.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Stores the last reported error and the controller it was reported for.
 * Passes the error to the UI layer through a listener on the main thread.
 */
public class ErrorManager {

    /**
     * Holds the last non-null error passed to reportError, and is reset to null only by
     * clearError.
     */
    private SiriusXMException error;
    private Zone errorController;

    private static class ManagerHolder {
        private static final ErrorManager instance = new ErrorManager();
    }

    public static ErrorManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * @return This returns the controller associated with the last reported error.
     */
    public Zone getErrorController(){
        return errorController;
    }

    public void clearError() {
        error = null;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Reports error and notifies the UI if a callback is set for it.
     * A null error is ignored.
     */
    public void reportError(SiriusXMException error, Zone controller) {
        if (error != null) {
            this.error = error;
            this.errorController = controller;
            if (null != errorListener) {
                // A new main-looper Handler is made for each report, so the notifier is queued to
                // run on the main thread whatever thread reported the error.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ErrorNotifier(this, error));
            }
        }
    }

    public SiriusXMException getError() {
        return error;
    }

    ErrorListener errorListener;

    @Deprecated
    public interface ErrorListener {
        void onError(SiriusXMException exception);
    }
}
