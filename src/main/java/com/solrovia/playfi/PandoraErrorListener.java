/*
 * Handles Pandora errors from the ErrorNotifier singleton, but only while the app has a foreground
 * activity. It first moves the app to the zone the notifier names. A deleted station is handled in
 * place with a toast, and the error is cleared. Every other result opens PandoraActivity with the
 * result and an external-launch flag in a Bundle.
 */
package com.solrovia.playfi;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraResult;

/**
 * Class for listening to current Pandora Errors managed by the ErrorNotifier.
 */
class PandoraErrorListener implements ErrorNotifier.ErrorListener
{
    /**
     * Instance of the {@link PlayFiApplication} so that the current Activity can be launched if the app is in the
     * foreground.
     */
    final PlayFiApplication app;

    /**
     * Instance of the {@link Context} used to show the station deleted toast in {@link #onError(PandoraResult)}.
     */
    final Context context;

    /**
     * Construct an instance of the PandoraErrorListener.
     * @param app Instance of the {@link PlayFiApplication} to use when launching error handling activity.
     * @param context Instance of the {@link Context} used to show Pandora errors.
     */
    PandoraErrorListener(PlayFiApplication app, Context context)
    {
        this.app = app;
        this.context = context;
    }

    @Override
    public void onError(PandoraResult pandoraResult)
    {
        // Locks on the shared app object, as the other service error listeners do, so the check,
        // zone switch and reaction run together.
        synchronized(app)
        {
            if (app.currentActivity != null && pandoraResult != null) {
                // The zone switch happens for both branches, including the toast-only case.
                app.updateCurrentZone(ErrorNotifier.getInstance().getErrorZone());

                if (pandoraResult == PandoraResult.STATION_DOES_NOT_EXIST) {
                    // The current station no longer exists: notify the user via toast and clear that error.
                    Toast.makeText(context, app.getString(R.string.Station_Deleted_Message), Toast.LENGTH_SHORT).show();
                    // No Pandora screen is opened in this branch, so the notifier's error is reset
                    // here. Without this, the error would stay recorded.
                    ErrorNotifier.getInstance().clearError();
                } else {
                    // All other errors are shown by the general error dialog of the Pandora activity.
                    Bundle bundle = new Bundle();
                    // The result enum is passed as a Serializable under this key, together with
                    // the flag below, so the activity can tell it was opened to show this error.
                    bundle.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", pandoraResult);
                    bundle.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);
                    ActivityLauncher.launchActivity(app.currentActivity, PandoraActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
                }
            }
        }
    }
}
