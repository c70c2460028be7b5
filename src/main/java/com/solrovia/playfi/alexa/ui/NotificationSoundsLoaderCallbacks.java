/*
 * Runs the loader that turns notification sounds on or off for an AlexaSoundsFragment and reports
 * the outcome back to it. onCreateLoader shows the fragment's progress dialog and builds the
 * loader from the fragment's device and deviceIndex fields; device must be non-null because its
 * name is logged. onLoadFinished dismisses the dialog, then refreshes the list on true or shows
 * error 3000 on false.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetNotificationSoundsLoader;

/** Loader callbacks for setting the notification sounds state. */
class NotificationSoundsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaSoundsFragment fragment;
    final boolean enabled;

    NotificationSoundsLoaderCallbacks(AlexaSoundsFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.LOG_TAG, "onCreateLoader called - set notification sounds - mDevice: " + fragment.device.getName() + ", enabled: " + enabled);
        AppLog.d(fragment.LOG_TAG, "onCreateLoader called - index : " + fragment.deviceIndex);
        fragment.showProgressDialog();
        return new AlexaSetNotificationSoundsLoader(fragment.getHostActivity(), fragment.device, fragment.deviceIndex, enabled);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d(fragment.LOG_TAG, "onLoadFinished called - set notification sounds - [" + data + "]");
        fragment.dismissProgressDialog();

        // Destroying loader 3000 makes the next initLoader with that id build a new loader instead
        // of returning this finished one. The same number is the error code shown in the toast.
        fragment.getLoaderManager().destroyLoader(3000);
        if (data) {
            // Refresh the list items
            fragment.setListItems();
        } else {
            // There was an error. Send a toast.
            fragment.showErrorToast(3000);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Reset does not touch the progress dialog; only onLoadFinished dismisses it.
        AppLog.d(fragment.LOG_TAG, "onLoaderReset called - set notification sounds");
    }
}
