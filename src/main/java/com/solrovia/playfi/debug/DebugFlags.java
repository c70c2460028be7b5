package com.solrovia.playfi.debug;

/**
 * Whether the app's debug options show: on when the system property playfi.debug is "true".
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean("playfi.debug");
    }
}
