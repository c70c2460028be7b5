/*
 * Sends SiriusXM log output through the shared PlayFiController's dispatchRaw, marking each level
 * with its own fixed code.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * XM Logging helper class.
 */

class SiriusXmLog {

    /**
     * Fetched once when the class initializes, so every log call goes to the same controller
     * instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logInfo(String tag, String statement) {
        logger.dispatchRaw(0, 3917392, tag, statement);
    }

    static void logDebug(String tag, String statement) {
        logger.dispatchRaw(0, 3917394, tag, statement);
    }

    static void logWarning(String tag, String statement) {
        logger.dispatchRaw(0, 3917396, tag, statement);
    }

    /**
     * Unlike the tagged levels, exception and message calls pack the code and the payload into a
     * single Object array.
     */
    static void logException(Throwable t) {
        logger.dispatchRaw(0, new Object[]{3917397, t});
    }

    static void logMessage(String statement) {
        logger.dispatchRaw(0, new Object[]{3917398, statement});
    }

}
