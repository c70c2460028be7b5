/*
 * Holds a session listener and a name, and each run reports that name to onSessionRemoved, so the
 * call can be queued as a Runnable.
 */
package com.solrovia.playfi.sdk.controller;

class StringFailureRunnable implements Runnable {
    final PlayFiSingleton outer;
    final PlayFiSessionListener listener;
    final String name;

    StringFailureRunnable(PlayFiSingleton outer, PlayFiSessionListener listener, String name) {
        this.outer = outer;
        this.listener = listener;
        this.name = name;
    }

    public void run() {
        listener.onSessionRemoved(name);
    }
}
