/*
 * Runs on its own thread after the user chose to play here although the account was in use on
 * another device: it starts the last SoundMachine item again on the current zone.
 */
package com.solrovia.playfi.soundmachine.ui;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;

/**
 * Starts the interrupted SoundMachine playback again.
 */
class DeviceInUseTask implements Runnable {

    final AlertDialogClickListener listener;

    DeviceInUseTask(AlertDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SoundMachineFacade.getInstance().restartPlayback();
    }
}
