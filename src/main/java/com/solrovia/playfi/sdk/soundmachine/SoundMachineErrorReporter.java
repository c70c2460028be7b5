/*
 * Keeps one shared last error together with its zone. Each report replaces the previous pair and
 * is passed on to the listener, if there is one. The pair stays until clearError is called, so a
 * screen opened later can still read it.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

/**
 * Holds the last playback error, and its zone, until the screen that shows it clears it.
 */
public class SoundMachineErrorReporter {
    /** Told of each playback error as it arrives. */
    public interface ErrorListener {
        void onError(SoundMachineException exception);
    }
    private ErrorListener listener;

    private static final SoundMachineErrorReporter INSTANCE = new SoundMachineErrorReporter();
    private SoundMachineException error;
    private Zone errorZone;

    public static SoundMachineErrorReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }
    public void report(SoundMachineException exception, Zone zone) {
        ErrorListener current;
        // The listener is copied under the lock but called after the lock is released. It can
        // therefore call getError or setErrorListener without blocking, and it runs on the
        // reporting thread.
        synchronized (this) {
            error = exception;
            errorZone = zone;
            current = listener;
        }
        if (current != null) {
            current.onError(exception);
        }
    }

    public synchronized SoundMachineException getError() {
        return error;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }
}
