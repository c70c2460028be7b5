/*
 * Loads a device's current Alexa locale in the background and hands the resulting string to the
 * settings fragment for display. onCreateLoader builds the loader from the fragment's mDevice and
 * mDeviceIndex, so both must be set before the load is requested. onLoadFinished stores the string
 * in mQueriedLocale and then asks the fragment to redraw its items.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaGetLocaleLoader;

/**
 * Loader callbacks for displaying the current locale of the given device
 */
class LocaleLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
    final AlexaSettingsFragment fragment;

    LocaleLoaderCallbacks(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called" + " - get locale - mDevice: " + fragment.mDevice.getDisplayName());
        AppLog.d(fragment.logTag, "onCreateLoader called" + " - index : " + fragment.mDeviceIndex);

        return new AlexaGetLocaleLoader(fragment.getContext(), fragment.mDevice, fragment.mDeviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<String> data, String result) {
        AppLog.d(fragment.logTag, "onLoadFinished called - get locale - [" + result + "]");

        // Destroying the loader under this id makes a later request with the same id create a new
        // load instead of redelivering this result.
        fragment.getLoaderManager().destroyLoader(2031);

        fragment.mQueriedLocale = result;
        fragment.updateItems();
    }

    @Override
    public void onLoaderReset(Loader<String> data) {
        AppLog.d(fragment.logTag, "onLoaderReset called - get locale");
    }

}
