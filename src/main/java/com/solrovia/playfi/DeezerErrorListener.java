/*
 * Shows Deezer errors that DeezerDataManager reports through its data-ready callback. When a
 * non-null error code arrives while an activity is in the foreground, it moves the app to the
 * manager's source zone. It then opens DeezerActivity with the code and an external-launch flag.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.sdk.deezer.DeezerDataManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;

/**
 * Class for listening to current Deezer Errors from PlayFi SDK DeezerDataManager.
 */
class DeezerErrorListener implements DeezerDataManager.OnDataReadyListener {

    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * The app is kept so the foreground activity can be read when an error arrives.
     */
    DeezerErrorListener(PlayFiApplication app){
        this.app = app;
    }

    @Override
    public void onDataReady(DeezerErrorCode deezerErrorCode) {
        // The check, zone switch and launch run under the app's monitor, as in the other service
        // error listeners.
        synchronized (app) {
            if (app.currentActivity != null && deezerErrorCode != null) {
                // update current zone
                app.updateCurrentZone(DeezerDataManager.getInstance().getSource());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum", deezerErrorCode);
                bundle.putBoolean("DeezerLaunchedErrorDialogExternally", true);
                ActivityLauncher.launchActivity(app.currentActivity, DeezerActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, bundle);
            }
        }
    }
}
