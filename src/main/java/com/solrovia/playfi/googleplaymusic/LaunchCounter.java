package com.solrovia.playfi.googleplaymusic;

/**
 * Counts the launches of Google Play Music now playing since the count was reset.
 */
final class LaunchCounter {

    private static final LaunchCounter INSTANCE = new LaunchCounter();

    private int count;

    static LaunchCounter getInstance() {
        return INSTANCE;
    }

    synchronized void reset() {
        count = 0;
    }

    synchronized int getCount() {
        return count;
    }
}
