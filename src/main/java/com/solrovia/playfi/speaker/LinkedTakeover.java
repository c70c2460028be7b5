package com.solrovia.playfi.speaker;

/**
 * A linked speaker that another controller took over while the speaker screen was in the
 * background: recorded when it happens, and handled (once) when the screen resumes.
 */
final class LinkedTakeover {
    private String deviceName;

    /** Records that the named linked speaker was taken over. */
    synchronized void set(String deviceName) {
        this.deviceName = deviceName;
    }

    synchronized boolean isPending() {
        return deviceName != null;
    }

    /** @return the taken speaker's name; the takeover is handled with this call */
    synchronized String getDeviceName() {
        String name = deviceName;
        deviceName = null;
        return name;
    }
}
