/*
 * Shows SoundMachine playback errors that SoundMachineErrorReporter reports, except a reached
 * skip limit. When an error arrives while an activity is in the foreground, it moves the app to the
 * error's zone and opens SoundMachineActivity with the error and an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorReporter;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;

/**
 * Class for listening to current SoundMachine Errors from PlayFi SDK SoundMachineErrorReporter.
 */
class SoundMachineErrorListener implements SoundMachineErrorReporter.ErrorListener {

    final PlayFiApplication app;

    SoundMachineErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(SoundMachineException exception) {
        synchronized (app) {
            if (app.currentActivity != null && exception != null
                    && exception.getErrorEnum() != SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED) {
                PlayFiApplication.access$1500(app, SoundMachineErrorReporter.getInstance().getErrorZone());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.soundmachine.exception", exception);
                bundle.putBoolean("SoundMachineLaunchedErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, SoundMachineActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
