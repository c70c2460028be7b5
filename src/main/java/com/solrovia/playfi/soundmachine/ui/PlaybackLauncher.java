/*
 * Starts a SoundMachine mix or station on the current zone off the main thread. When it plays,
 * the browse screens are told to show now playing; a SoundMachine error goes to
 * SoundMachineErrorReporter (which opens the error dialog), any other failure is broadcast as a
 * load failure with its code.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorReporter;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

/**
 * Plays the SoundMachine item that a browse screen chose.
 */
class PlaybackLauncher {

    private static final PlaybackLauncher INSTANCE = new PlaybackLauncher();

    static PlaybackLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * @param item     the {@link com.solrovia.playfi.sdk.soundmachine.models.Mix} or
     *                 {@link com.solrovia.playfi.sdk.soundmachine.models.Playlist} to play
     * @param index    its row in the list
     * @param type     the content type it plays as
     * @param shuffle  unused by SoundMachine, whose stations choose their own order
     * @param broadcaster where the outcome is broadcast
     */
    void play(final Object item, final int index, final ContentType type, final boolean shuffle,
              final LocalBroadcastManager broadcaster) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Zone zone = ApplicationSingleton.getInstance().getCurrentZone();
                try {
                    PlayerError error = SoundMachineFacade.getInstance().startPlayback(item, type, zone);
                    if (error == PlayerError.NO_ERROR) {
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.soundmachine.now_playing_fragment"));
                    } else {
                        Intent failure = new Intent("com.solrovia.playfi.soundmachine.load_failure_intent_action");
                        failure.putExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum",
                                SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR);
                        broadcaster.sendBroadcast(failure);
                    }
                } catch (SoundMachineException e) {
                    SoundMachineErrorReporter.getInstance().report(e, zone);
                }
            }
        }, "SoundMachinePlay").start();
    }
}
