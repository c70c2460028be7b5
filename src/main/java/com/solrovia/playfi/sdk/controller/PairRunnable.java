/*
 * Holds a result callback and two strings, and each run calls onResult with first then second, so
 * the call can be deferred as a Runnable.
 */
package com.solrovia.playfi.sdk.controller;

class PairRunnable implements Runnable {
    final PlayFiSingleton outer;
    final ResultCallback listener;
    final String first;
    final String second;

    PairRunnable(PlayFiSingleton outer, ResultCallback listener, String first, String second) {
        this.outer = outer;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    public void run() {
        listener.onResult(first, second);
    }
}
