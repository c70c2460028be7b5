/*
 * Signs out the fragment's connected speaker through a loader built from mDevice alone, with no
 * device index. The outcome is handled as in the index-based sign-out: a progress dialog while it
 * runs, a success or error message, then a return to the Alexa fragment.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaConnectedSpeakerSignOutLoader;

/**
 * Loader callbacks that sign out the connected speaker of the settings screen.
 */
class SignOutConnectedSpeakerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final AlexaSettingsFragment fragment;

    SignOutConnectedSpeakerLoaderCallbacks(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called" + " - Sign out Connected Speaker - mDevice: " + fragment.mDevice.getDisplayName());

        fragment.showProgressDialog();

        return new AlexaConnectedSpeakerSignOutLoader(fragment.getContext(), fragment.mDevice);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> data, Boolean result) {
        AppLog.d(fragment.logTag, "onLoadFinished called - " + result);
        fragment.dismissProgressDialog();

        // This shares id 2030 with the index-based sign-out, and a LoaderManager keeps one loader
        // per id, so the two cannot run side by side under it.
        fragment.getLoaderManager().destroyLoader(2030);

        // Unboxing requires a non-null result from the loader.
        if (result) {
            fragment.showSignOutSuccess();
        } else {
            fragment.showSignOutError();
        }

        fragment.popToAlexaFragment();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> data) {
        AppLog.d(fragment.logTag, "onLoaderReset called");
    }

}
