package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Wrapper for the internal logging utility.
 */
class IHeartLog {

    /**
     * The controller instance is looked up once, when this class is first loaded.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    /**
     * Logs a tagged message.
     *
     * @param tag Short description type of the message
     * @param message Description of the message
     */
    static void logTagged(String tag, String message) {
        // The two tagged methods differ only in the numeric code passed along with tag and
        // message.
        logger.dispatchRaw(0, 3917392, tag, message);
    }

    /**
     * Logs a tagged message on the secondary channel.
     *
     * @param tag Short description type of the message (secondary)
     * @param message Description of the message
     */
    static void logTaggedSecondary(String tag, String message) {
        logger.dispatchRaw(0, 3917396, tag, message);
    }

    /**
     * Logs a Throwable exception.
     *
     * @param throwable     Exception
     */
    static void logThrowable(Throwable throwable) {
        // Throwables and plain messages are passed as one Object array holding the code and the
        // payload.
        logger.dispatchRaw(0, new Object[]{3917397, throwable});
    }

    /**
     * Logs a message.
     *
     * @param message Description of the message
     */
    static void logMessage(String message) {
        logger.dispatchRaw(0, new Object[]{3917398, message});
    }

    /**
     * Logs a tagged message where playback falls back to another stream.
     *
     * @param tag Short description type of the message
     * @param message Description of the message
     */
    static void logButHere(String tag, String message) {
        logTagged(tag, message);
    }
}
