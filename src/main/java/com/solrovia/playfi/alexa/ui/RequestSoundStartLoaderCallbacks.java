/*
 * Runs the loader that turns the request-start sound on or off for an AlexaSoundsFragment and
 * reports the outcome back to it. onCreateLoader shows the fragment's progress dialog and builds
 * the loader from the fragment's device and deviceIndex fields; device must be non-null because
 * its name is logged. onLoadFinished dismisses the dialog, then refreshes the list on true or
 * shows error 3001 on false.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetRequestSoundStartLoader;

/** Loader callbacks for setting the request sound start state. */
class RequestSoundStartLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaSoundsFragment fragment;
    final boolean enabled;

    RequestSoundStartLoaderCallbacks(AlexaSoundsFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.LOG_TAG, "onCreateLoader called - set request sound start - mDevice: " + fragment.device.getName() + ", enabled: " + enabled);
        AppLog.d(fragment.LOG_TAG, "onCreateLoader called - index : " + fragment.deviceIndex);
        fragment.showProgressDialog();
        return new AlexaSetRequestSoundStartLoader(fragment.getHostActivity(), fragment.device, fragment.deviceIndex, enabled);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d(fragment.LOG_TAG, "onLoadFinished called - set request sound start - [" + data + "]");
        fragment.dismissProgressDialog();

        // Destroying loader 3001 makes the next initLoader with that id build a new loader instead
        // of returning this finished one. The same number is the error code shown in the toast.
        fragment.getLoaderManager().destroyLoader(3001);
        if (data) {
            // Refresh the list items
            fragment.setListItems();
        } else {
            // There was an error. Send a toast.
            fragment.showErrorToast(3001);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Reset does not touch the progress dialog; only onLoadFinished dismisses it.
        AppLog.d(fragment.LOG_TAG, "onLoaderReset called - set request sound start");
    }
}
