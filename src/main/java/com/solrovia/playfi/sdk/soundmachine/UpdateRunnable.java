/*
 * Reads the implementation's callback once per run, so the null check and the call use the same
 * value even if the callback is replaced in between. With no callback it does nothing.
 */
package com.solrovia.playfi.sdk.soundmachine;

/**
 * Tells the registered callback that the state changed.
 */
class UpdateRunnable implements Runnable {

    private final SoundMachineImpl impl;

    UpdateRunnable(SoundMachineImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        SoundMachineCallback callback = impl.callback;
        if (callback != null) {
            callback.onStateChanged();
        }
    }
}
