/*
 * Runs the Alexa setup-skip step as a loader over the fragment's deviceList, starting from
 * deviceIndex. Creating the loader shows a progress dialog, and finishing dismisses it. The result
 * code then picks a success or error toast, and the screen moves on to the app main menu in either
 * case.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetupSkipLoader;

/**
 * Loader callbacks that run the setup skip step for the devices from PlayFi setup.
 */
class MultiSignInLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final AlexaMultiSignInFragment fragment;

    MultiSignInLoaderCallbacks(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceList.size());

        AppLog.d(fragment.logTag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);

        fragment.showProgressDialog();

        return new AlexaSetupSkipLoader(fragment.getContext(), fragment.deviceList, fragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<Integer> data, Integer resultCode) {
        AppLog.d(fragment.logTag, "onLoadFinished called - " + resultCode);
        fragment.dismissProgressDialog();

        fragment.getLoaderManager().destroyLoader(2032);

        // Zero means success, and any other value, negative included, goes to the error toast. The
        // Integer is unboxed here, so the loader must not deliver null.
        if (resultCode == 0) {
            fragment.showSuccessToast();
        } else {
            fragment.showErrorToast(resultCode);
        }

        // This runs after either toast, so a failed skip still leaves the Alexa flow.
        fragment.navigateToAppMainMenu();
    }

    @Override
    public void onLoaderReset(Loader<Integer> data) {
        AppLog.d(fragment.logTag, "onLoaderReset called");
    }

}
