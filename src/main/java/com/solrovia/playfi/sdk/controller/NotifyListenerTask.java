/*
 * Runnable that reports a stored ControlResult and string to a StateListener's onState when run;
 * the singleton reference is kept but not used here.
 */
package com.solrovia.playfi.sdk.controller;

class NotifyListenerTask implements Runnable {
    final PlayFiSingleton singleton;
    final StateListener listener;
    final ControlResult result;
    final String arg1;

    NotifyListenerTask(PlayFiSingleton singleton, StateListener listener, ControlResult result, String arg1) {
        this.singleton = singleton;
        this.listener = listener;
        this.result = result;
        this.arg1 = arg1;
    }
    @Override
    public void run() {
        listener.onState(this.result, this.arg1);
    }

}
