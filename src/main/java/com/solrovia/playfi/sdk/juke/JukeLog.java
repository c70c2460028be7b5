package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Logging helpers for the Juke classes.
 */
class JukeLog {

    /**
     * The logger for applications using the PlayFi SDK.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    /**
     * Log a message to the PlayFi SDK.
     *
     * @param tag A tag identifying the log.
     * @param message The log message to be logged.
     */
    static void log(String tag, String message){
        // Uses the controller captured when JukeLog was first loaded.
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, message);
    }

    /**
     * The throwable is handed to the logger, not thrown; JukeTrackSource builds exceptions only to
     * report them this way.
     */
    static void logThrowable(Throwable t) {
        logger.dispatchRaw(0, new Object[] {Integer.valueOf(3917397), t});
    }

}
