/*
 * Thin logging helpers that send every DLNA message through the shared PlayFiController's
 * dispatchRaw, with a leading 0 argument and a numeric code that differs by level.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Utility class for logging DLNA information through the {@link PlayFiController}.
 */
class DlnaLog {
    /**
     * Captured once when this class is first used, so all later calls go to the controller
     * instance that existed at that moment.
     */
    private static PlayFiController logger=PlayFiController.getInstance();

    /**
     * Log debug or informational messages.
     *
     * @param tag A String tag to include in the log to help with organizing the information.
     * @param msg A String message to be logged.
     */
    static void logDebug(String tag, String msg) {
        logger.dispatchRaw(0, 3917392, tag, msg);
    }

    /**
     * Log warnings.
     *
     * @param tag A String tag to include in the log to help with organizing the information.
     * @param msg A String message to be logged.
     */
    static void logWarning(String tag, String msg) {
        logger.dispatchRaw(0, 3917394, tag, msg);
    }

    /**
     * Log any message at the error output level.
     *
     * @param tag A String tag to include in the log to help with organizing the information.
     * @param msg A String message to be logged.
     */
    static void logError(String tag, String msg) {
        logger.dispatchRaw(0, 3917396, tag, msg);
    }

    /**
     * Log debug or informational messages with associated
     * throwable.
     *
     * @param tag A String tag to include in the log to help with organizing the information.
     * @param msg A String message to be logged.
     * @param tr The throwable to be logged.
     */
    static void logDebugWithCause(String tag, String msg, Throwable tr) {
        // Uses the same code as logDebug and differs only by passing the throwable as an extra
        // argument.
        logger.dispatchRaw(0, 3917392, tag, msg, tr);
    }

    /**
     * Log an exception.
     *
     * @param tr The throwable to be logged.
     */
    static void logException(Throwable tr) {
        // Unlike the other methods this one takes no tag or message; the code and the throwable
        // are packed together into a single Object array.
        logger.dispatchRaw(0, new Object[]{3917397, tr});
    }
}
