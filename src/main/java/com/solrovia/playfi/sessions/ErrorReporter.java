/*
 * Forwards any throwable to the shared PlayFiController through its raw dispatch call, tagged with
 * a fixed numeric code.
 */
package com.solrovia.playfi.sessions;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * This class is to plug any error/s reporting.
 *
 */
class ErrorReporter {

    private static PlayFiController logger = PlayFiController.getInstance();

    static void report(Throwable throwable) {
        logger.dispatchRaw(0, new Object[]{3917397, throwable});
    }
}
