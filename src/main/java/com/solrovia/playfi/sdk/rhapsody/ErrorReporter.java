package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Hands a throwable to the shared PlayFiController's error log.
 */
class ErrorReporter {

    private static final PlayFiController logger = PlayFiController.getInstance();

    static void report(Throwable throwable) {
        logger.dispatchRaw(0, new Object[]{3917397, throwable});
    }
}
