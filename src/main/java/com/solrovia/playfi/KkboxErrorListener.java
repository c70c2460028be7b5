/*
 * Handles KKBox errors from the KKBoxErrorManager singleton. Both the error code and the error
 * model must be present, and an activity must be in the foreground. It moves the app to the zone
 * the manager names as the error source. It then opens KKBoxActivity with the code, the error and
 * an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorManager;

/**
 * Class for listening to current KKBox Errors managed by the KKBoxErrorManager.
 */
class KkboxErrorListener implements KKBoxErrorManager.ErrorListener {
    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * Construct an instance of the KkboxErrorListener.
     * @param app Instance of the {@link PlayFiApplication} to use when launching error handling activity.
     */
    KkboxErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(KKBoxErrorCode errorCode, com.solrovia.playfi.sdk.kkbox.models.Error error) {
        synchronized(app) {
            // All three must be non-null; if either error part is missing, nothing is shown, even
            // with an activity in the foreground.
            if (app.currentActivity != null && errorCode != null && error != null) {
                PlayFiApplication.access$1500(app, KKBoxErrorManager.getInstance().getErrorSource());

                Bundle bundle = new Bundle();
                // The enum and the model go under separate keys, so the KKBox screen reads both
                // from the same Bundle.
                bundle.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum", errorCode);
                bundle.putSerializable("com.solrovia.playfi.sdk.kkbox.error", error);
                bundle.putBoolean("PandoraLaunchedErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, KKBoxActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
