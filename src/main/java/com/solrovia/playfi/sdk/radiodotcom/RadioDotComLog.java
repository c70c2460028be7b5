/*
 * Sends radio log output through the PlayFiController singleton's dispatchRaw. Each level uses its
 * own numeric code, and info and debug messages carry an owner tag.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Logging helper class for RadioDotComManager service package
 */
class RadioDotComLog {
    /**
     * The controller is looked up once, when the class loads, and reused by every logging call.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    static void logInfo(String owner, String message) {
        logger.dispatchRaw(0, 3917492, owner, message);
    }

    static void logDebug(String owner, String message) {
        logger.dispatchRaw(0, 3917494, owner, message);
    }

    static void logThrowable(Throwable t) {
        logger.dispatchRaw(0, 3917497, t);
    }
}
