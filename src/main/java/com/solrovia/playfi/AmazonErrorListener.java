/*
 * Sends Amazon errors from the SDK's AmazonErrorManager to the Amazon screen. When an error
 * arrives while an activity is in the foreground, it moves the app to the zone that reported the
 * error. It then opens AmazonActivity with the error and a flag marking the error dialog as
 * launched from outside.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.sdk.amazon.AmazonErrorManager;

/**
 * Class for listening to current Amazon Errors managed by the PlayFiSdk's AmazonErrorManager.
 */
class AmazonErrorListener implements AmazonErrorManager.ErrorListener {

    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * Construct an instance of the AmazonErrorListener.
     * @param app Instance of the {@link PlayFiApplication} to use when launching error handling activity.
     */
    AmazonErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(com.solrovia.playfi.sdk.amazon.Error error) {
        // Locking on the app object makes the activity check, zone switch and launch one step
        // against any other code that also locks on it.
        synchronized(app) {
            // With no foreground activity or a null error, the report is dropped and nothing is
            // shown.
            if (app.currentActivity != null && error != null) {
                // The zone is switched first so the screen opens for the zone whose Amazon session
                // failed.
                app.updateCurrentZone(AmazonErrorManager.getInstance().getErrorSource());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.amazon.error", error);
                bundle.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, AmazonActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
