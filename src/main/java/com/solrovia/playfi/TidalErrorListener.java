/*
 * Shows Tidal playback errors that TidalSessionState reports. When an error arrives while an
 * activity is in the foreground, it moves the app to the error's zone and opens TidalActivity with
 * the error and an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.TidalSessionState;
import com.solrovia.playfi.tidal.ui.TidalActivity;

/**
 * Class for listening to current Tidal Errors from PlayFi SDK TidalSessionState.
 */
class TidalErrorListener implements TidalSessionState.ErrorListener {

    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    TidalErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(TidalResultCode errorEnum, String errorMessage) {
        synchronized (app) {
            if (app.currentActivity != null && errorEnum != null) {
                PlayFiApplication.access$1500(app, TidalSessionState.getInstance().getErrorZone());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum", errorEnum);
                bundle.putString("com.solrovia.playfi.sdk.tidal.error_message", errorMessage);
                bundle.putBoolean("TidalLaunchedErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, TidalActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
