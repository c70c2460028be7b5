/*
 * Sends Deezer log output to the PlayFiController singleton through dispatchRaw, tagging each call
 * with one of the private int constants. log passes the tag and message as separate arguments,
 * while the other two pack the constant and payload into a single Object array.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DeezerLogger {
    private static final int LOG_HELPER = 3917392;
    private static final int LOG_EXCEPTION = 3917397;
    private static final int LOG_MESSAGE = 3917398;

    /**
     * Looked up once when the class initialises, so every call goes to that same controller.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void log(String TAG, String message) {
        logger.dispatchRaw(0, LOG_HELPER, TAG, message);
    }

    static void logException(Throwable t) {
        logger.dispatchRaw(0, new Object[] {LOG_EXCEPTION, t});
    }

    static void logMessage(String message) {
        logger.dispatchRaw(0, new Object[] {LOG_MESSAGE, message});
    }
}
