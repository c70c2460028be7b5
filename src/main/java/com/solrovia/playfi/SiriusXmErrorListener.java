/*
 * Shows SiriusXM errors from the SiriusXM ErrorManager singleton. If an activity is in the
 * foreground and the exception is not null, it moves the app to the controller the manager
 * reports. It then opens SiriusXmActivity with the exception and an external-launch flag. Without
 * a foreground activity, the error is ignored here.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.ErrorManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;

/**
 * Class for listening to current SiriusXM Errors managed by the SiriusXM ErrorManager.
 */
class SiriusXmErrorListener implements ErrorManager.ErrorListener {

    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * Construct an instance of the SiriusXmErrorListener.
     * @param app Instance of the {@link PlayFiApplication} to use when launching error handling activity.
     */
    SiriusXmErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(SiriusXMException siriusXMException) {
        // Holding the app's monitor keeps currentActivity from being read and used across two
        // separate steps while other code locked on app runs.
        synchronized(app) {
            if (app.currentActivity != null && siriusXMException != null) {
                // get zone
                app.updateCurrentZone(ErrorManager.getInstance().getErrorController());

                // the SiriusXM activity shows the error dialog
                Bundle bundle = new Bundle();
                // The exception object itself travels in the Bundle, so the activity receives the
                // SDK's own exception as a Serializable.
                bundle.putSerializable("com.solrovia.playfi.sdk.siriusxm.exception", siriusXMException);
                bundle.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, SiriusXmActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
