package com.solrovia.playfi.workswithalexa.setup;

/**
 * Whether the Alexa setup's debug options (stage and base URL) show: on when the system property
 * playfi.alexa.debug is "true".
 */
public final class AlexaFeatureFlags {

    private AlexaFeatureFlags() {
    }

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("playfi.alexa.debug");
    }
}
