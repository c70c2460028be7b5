/*
 * Captures a session listener, a raw item list and a key, and each run passes the list and key to
 * onSessionsAdded, so the call can be queued as a Runnable.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class ListSuccessRunnable implements Runnable {
    final PlayFiSingleton outer;
    final PlayFiSessionListener listener;
    final List items;
    final String key;

    ListSuccessRunnable(PlayFiSingleton outer, PlayFiSessionListener listener, List items, String key) {
        this.outer = outer;
        this.listener = listener;
        this.items = items;
        this.key = key;
    }

    public void run() {
        listener.onSessionsAdded(items, key);
    }
}
