/*
 * Signs out the fragment's mDevice at mDeviceIndex through a loader and shows a progress dialog
 * while it runs. On finish, the dialog is dismissed and the loader is destroyed. A success or
 * error message is then chosen from the Boolean result, and the screen returns to the Alexa
 * fragment either way.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSignOutLoader;

/**
 * Loader callbacks that sign out the device of the settings screen at the given index.
 */
class SignOutByIndexLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final AlexaSettingsFragment fragment;

    SignOutByIndexLoaderCallbacks(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called" + " - Sign out - mDevice: " + fragment.mDevice.getDisplayName());
        AppLog.d(fragment.logTag, "onCreateLoader called" + " - Sign out - mIndex: " + fragment.mDeviceIndex);

        fragment.showProgressDialog();

        return new AlexaSignOutLoader(fragment.getContext(), fragment.mDevice, fragment.mDeviceIndex);

    }

    @Override
    public void onLoadFinished(Loader<Boolean> data, Boolean result) {
        AppLog.d(fragment.logTag, "onLoadFinished called - " + result);
        fragment.dismissProgressDialog();

        // Id 2030 is also used by SignOutConnectedSpeakerLoaderCallbacks. Destroying it lets the
        // next sign-out of either kind start a new loader rather than receive this result.
        fragment.getLoaderManager().destroyLoader(2030);

        // The Boolean is unboxed, so the loader must deliver a non-null value.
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
