package com.solrovia.playfi.widget;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands a screen's request to show another screen (an intent with a navigation action and its
 * extras) to the activity that hosts the screens, which listens for these local broadcasts.
 */
public final class Navigator {
    private final LocalBroadcastManager broadcastManager;

    public Navigator(LocalBroadcastManager broadcastManager) {
        this.broadcastManager = broadcastManager;
    }

    /** The broadcaster through which the requests reach the host activity. */
    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public void navigate(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    /** Same as {@link #navigate(Intent)}; the name that the media browser's lists use. */
    public void handleIntent(Intent intent) {
        navigate(intent);
    }
}
