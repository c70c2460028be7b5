package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

/**
 * Holds the last playback error, and its zone, until the screen that shows it clears it.
 */
public class SoundMachineErrorReporter {

    private static final SoundMachineErrorReporter INSTANCE = new SoundMachineErrorReporter();
    private SoundMachineException error;
    private Zone errorZone;

    public static SoundMachineErrorReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(SoundMachineException exception, Zone zone) {
        error = exception;
        errorZone = zone;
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
