package com.solrovia.playfi.sdk.soundmachine;

/**
 * Told on the main thread when SoundMachine's playback state changed.
 */
public interface SoundMachineCallback {

    void onStateChanged();
}
