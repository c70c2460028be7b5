/*
 * Constants of Amazon playback: the time servers asked for the timestamps of reports, the
 * service configurations (endpoints) and the kinds of playback the screens start.
 */
package com.solrovia.playfi.sdk.amazon;

public final class PlaybackCommand {

    /**
     * Time servers, in order; the setting playfi.amazon.timeservers (comma-separated) replaces
     * them, so that runs and tests ask this machine.
     */
    static final String[] TIME_SERVERS = System.getProperty("playfi.amazon.timeservers", "pool.ntp.org").split(",");

    public enum ConfigType {
        PRODUCTION,
        SANDBOX_PRODUCTION,
        SANDBOX_EDGE_CASE,
        USER_ENTERED_ENDPOINT
    }

    public enum PlaybackType {
        PLAYABLE,
        RADIO,
        PLAYALL
    }

    private PlaybackCommand() {
    }
}
