package com.solrovia.playfi.googleplaymusic;

/**
 * Whether the Google Play Music screens must reload what they show, because the library or a
 * playlist changed or the session was renewed since they loaded.
 */
public class SessionFlags {

    private static final SessionFlags INSTANCE = new SessionFlags();

    private volatile boolean refreshNeeded;

    public static SessionFlags getInstance() {
        return INSTANCE;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void reset() {
        refreshNeeded = false;
    }
}
