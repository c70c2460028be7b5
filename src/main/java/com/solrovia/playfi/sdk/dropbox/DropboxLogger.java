/*
 * Forwards Dropbox errors, warnings and exceptions to the shared PlayFiController through
 * dispatchRaw, each tagged with its own fixed numeric code.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/* package */ class DropboxLogger {

    /**
     * Fetched once when the class loads, so every log call goes through the same controller.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    /* package */ static void logError(String eventName, String message) {
        logger.dispatchRaw(0, 3917392, eventName, message);
    }

    /* package */ static void logWarning(String eventName, String message) {
        logger.dispatchRaw(0, 3917393, eventName, message);
    }

    /* package */ static void logException(Throwable t) {
        logger.dispatchRaw(0, new Object[]{3917397, t});
    }

}
