/*
 * Shows iHeartRadio errors that the IHeartRadioManager reports through its session listener. When
 * a non-null error code arrives while an activity is in the foreground, it moves the app to the
 * manager's controller. It then opens IHeartRadioActivity with the code and an external-launch
 * flag in a Bundle.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;

/**
 * Class for listening to current iHeartRadio Errors reported by the IHeartRadioManager.
 */
class IHeartRadioErrorListener implements IHeartRadioManager.SessionListener {
    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * Construct an instance of the IHeartRadioErrorListener.
     * @param app Instance of the {@link PlayFiApplication} to use when launching error handling activity.
     */
    IHeartRadioErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onSessionChanged(IHeartRadioErrorCode errorCode) {
        // Like the other error listeners, it locks on the app object around the activity check and
        // launch.
        synchronized(app) {
            if (app.currentActivity != null && errorCode != null) {
                // The manager's current controller is made the app's zone before the screen opens,
                // so the error is shown for that zone.
                app.updateCurrentZone(IHeartRadioManager.getInstance().getController());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", errorCode);
                bundle.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, IHeartRadioActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
