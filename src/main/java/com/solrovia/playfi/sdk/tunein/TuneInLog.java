/*
 * Routes TuneIn log output through the shared PlayFiController's dispatchRaw, with a fixed numeric
 * code for each log kind. Info and debug pass the tag and message as separate arguments, while
 * exceptions and plain messages are wrapped with their code in an Object array.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class TuneInLog {

    private final static PlayFiController logger = PlayFiController.getInstance();

    static void logInfo(String tagName, String message) {
        logger.dispatchRaw(0, 3917392,
                tagName, message);
    }

    static void logDebug(String tagName, String message) {
        logger.dispatchRaw(0, 3917394,
                tagName, message);
    }

    static void logException(Throwable throwable) {
        logger.dispatchRaw(0, new Object[]{3917397,
                throwable});
    }

    public static void logMessage(String message) {
        logger.dispatchRaw(0, new Object[]{3917398,
                message});
    }
}
