/*
 * Callbacks for a loader that sets a locale on one member of the fragment's device, identified by
 * the fragment's device index. Creating the loader shows the fragment's progress dialog. Finishing
 * dismisses the dialog and destroys loader 2032. On success the fragment reports the change and
 * records the locale as its queried locale; on failure it shows the locale error.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetLocaleLoader;

class SetLocaleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final AlexaSettingsFragment fragment;
    final String locale;

    SetLocaleLoaderCallbacks(final AlexaSettingsFragment fragment, final String locale) {
        this.fragment = fragment;
        this.locale = locale;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(this.fragment.logTag, "onCreateLoader called - set locale - mDevice: " + this.fragment.mDevice.getName() + ", locale: " + locale);
        AppLog.d(this.fragment.logTag, "onCreateLoader called - index : " + (this.fragment.mDeviceIndex));
        this.fragment.showProgressDialog();
        return new AlexaSetLocaleLoader(this.fragment.getActivity(), this.fragment.mDevice,this.fragment.mDeviceIndex, locale);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        AppLog.d(this.fragment.logTag, "onLoadFinished called - set locale - [" + success + "]");
        this.fragment.dismissProgressDialog();
        // Destroying id 2032 frees this loader only if these callbacks were registered under that
        // id. Once it is freed, a later initLoader with that id starts a new request instead of
        // returning this result.
        this.fragment.getLoaderManager().destroyLoader(2032);

        // success is unboxed here, so a null result from the loader would throw a
        // NullPointerException.
        if(success) {
            this.fragment.showLocaleChanged(locale);
            this.fragment.mQueriedLocale = locale;
        } else {
            this.fragment.showLocaleError();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d(this.fragment.logTag, "onLoaderReset called - set locale");
    }
}
