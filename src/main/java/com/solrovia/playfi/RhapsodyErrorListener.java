/*
 * Shows Rhapsody playback errors that RhapsodyManager reports. When an error arrives while an
 * activity is in the foreground, it moves the app to the error's zone and opens RhapsodyActivity
 * with the error and an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyManager;

/**
 * Class for listening to current Rhapsody Errors from PlayFi SDK RhapsodyManager.
 */
class RhapsodyErrorListener implements RhapsodyManager.ErrorListener {

    final PlayFiApplication app;

    RhapsodyErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(RhapsodyErrorCode errorEnum) {
        synchronized (app) {
            if (app.currentActivity != null && errorEnum != null) {
                PlayFiApplication.access$1500(app, RhapsodyManager.getInstance().getErrorZone());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum", errorEnum);
                bundle.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, RhapsodyActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
