package com.solrovia.playfi.validation;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * A helper class to log debug traces to SDK Logger.
 */
class DebugLog {
    /**
     * Fetched once, when the class is initialised, and shared by all three methods.
     */
    private static PlayFiController sdkLogger = PlayFiController.getInstance();

    /**
     * Logs a debug trace to the SDK logger.
     * @param tag A {@link String} representing the TAG across which the trace has to be logged.
     * @param message A {@link String} representing the message text to be logged.
     */
    static void logDebug(String tag, String message){
        // The three levels make the same dispatchRaw call with 0 as the first argument. They
        // differ only in the integer passed second.
        sdkLogger.dispatchRaw(0, Integer.valueOf(3917392), tag, message);
    }

    /**
     * Logs an information trace to the SDK logger.
     * @param tag A {@link String} representing the TAG across which the trace has to be logged.
     * @param message A {@link String} representing the message text to be logged.
     */
    static void logInfo(String tag, String message){
        sdkLogger.dispatchRaw(0, Integer.valueOf(3917394), tag, message);
    }

    /**
     * Logs a warning trace to the SDK logger.
     * @param tag A {@link String} representing the TAG across which the trace has to be logged.
     * @param message A {@link String} representing the message text to be logged.
     */
    static void logWarning(String tag, String message){
        sdkLogger.dispatchRaw(0, Integer.valueOf(3917396), tag, message);
    }
}
