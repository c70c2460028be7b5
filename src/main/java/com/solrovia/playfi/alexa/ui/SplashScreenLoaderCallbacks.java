/*
 * Loader callbacks that run AlexaSetupSkipLoader over the splash fragment's device list and index,
 * showing the progress dialog while it works. When the loader finishes, the dialog is dismissed,
 * the loader is destroyed, and a success or error toast is shown. The fragment then goes to the
 * app main menu in either case.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetupSkipLoader;

class SplashScreenLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Integer> {

    final AlexaSplashScreenFragment fragment;

    SplashScreenLoaderCallbacks(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.debug(fragment.logTag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceList.size());
        AppLog.debug(fragment.logTag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);
        fragment.showProgressDialog();
        // The loader gets the list and index as they are when it is created; later changes to the
        // fragment's fields do not reach it.
        return new AlexaSetupSkipLoader(fragment.getActivity(), fragment.deviceList, fragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer result) {
        AppLog.debug(fragment.logTag, "onLoadFinished called - " + result);
        fragment.dismissProgressDialog();
        // Destroying the loader with id 2032 means a later initLoader with that id creates a new
        // loader instead of handing back this finished result again.
        fragment.getLoaderManager().destroyLoader(2032);
        // 0 means success; any other value is passed to showErrorToast as the error code.
        if (result.intValue() == 0) {
            fragment.showSuccessToast();
        } else {
            fragment.showErrorToast(result);
        }
        fragment.navigateToAppMainMenu();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
        AppLog.debug(fragment.logTag, "onLoaderReset called");
    }

}
