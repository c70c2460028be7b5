/*
 * Runnable that clears the request slot at the given index: its alternate zone id becomes -1 and
 * its entry leaves the singleton's pending tasks.
 */
package com.solrovia.playfi.sdk.controller;

class RemoveCommandRequestTask implements Runnable {
    final PlayFiSingleton singleton;
    final int index;

    RemoveCommandRequestTask(PlayFiSingleton singleton, int index) {
        this.singleton = singleton;
        this.index = index;
    }
    @Override
    public void run() {
        synchronized(singleton.pendingTasks) {
            singleton.alternateZoneIds[index] = -1;
            singleton.pendingTasks.remove(index);
        }

    }

}
