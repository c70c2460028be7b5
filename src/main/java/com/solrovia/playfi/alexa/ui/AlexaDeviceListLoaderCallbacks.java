/*
 * Loader callbacks that run AlexaSetupSkipLoader over a device list for an AlexaSettingsFragment
 * and report its integer result. onCreateLoader shows the fragment's progress dialog and builds
 * the loader from the list and index captured at construction. onLoadFinished dismisses the dialog
 * and calls getLoaderManager().destroyLoader(2033) on the fragment. It then shows success when the result is 0 and the error
 * code otherwise.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetupSkipLoader;

import java.util.List;

class AlexaDeviceListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {

    final AlexaSettingsFragment fragment;

    /**
     * Passed unchanged to the loader. It must be non-null because onCreateLoader logs its size.
     */
    final List deviceList;
    /**
     * The loader receives this value. The second log line prints the fragment's own deviceIndex
     * instead.
     */
    final int deviceIndex;

    AlexaDeviceListLoaderCallbacks(AlexaSettingsFragment fragment, List deviceList, int deviceIndex) {
        this.fragment = fragment;
        this.deviceList = deviceList;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called - deviceList.size(): " + deviceList.size());
        AppLog.d(fragment.logTag, "onCreateLoader called - mIndex: " + fragment.mDeviceIndex);

        fragment.showProgressDialog();

        return new AlexaSetupSkipLoader(fragment.getActivity(), deviceList, deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer errorCode) {
        AppLog.d(fragment.logTag, "onLoadFinished called - " + errorCode);

        fragment.dismissProgressDialog();

        fragment.getLoaderManager().destroyLoader(2033);

        // 0 means success. Any other code, such as 5, goes to showErrorCode(5).
        if (errorCode == 0) {
            fragment.showSuccess();
        } else {
            fragment.showErrorCode(errorCode);
        }
    }

    /**
     * Only logs, because these callbacks keep no loader data to release.
     */
    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        AppLog.d(fragment.logTag, "onLoaderReset called");
    }
}
