/*
 * Shows Juke errors that JukeManager2 reports. When an error arrives while an activity is in the
 * foreground, it moves the app to the zone the error came from and opens JukeActivity with the
 * code and an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeManager2;

/**
 * Class for listening to current Juke errors from the PlayFi SDK's JukeManager2.
 */
class JukeErrorListener implements JukeManager2.ErrorListener {

    /** The app, so that the current activity can be read when an error arrives. */
    final PlayFiApplication app;

    JukeErrorListener(PlayFiApplication app) {
        this.app = app;
    }

    @Override
    public void onError(JukeErrorCode error) {
        synchronized (app) {
            if (app.currentActivity != null && error != null) {
                app.updateCurrentZone(JukeManager2.getInstance().getErrorZone());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.juke.error_enum", error);
                bundle.putBoolean("JukeLaunchedErrorDiaogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, JukeActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
