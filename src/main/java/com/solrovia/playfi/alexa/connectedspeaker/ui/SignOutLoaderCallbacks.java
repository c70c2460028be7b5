/*
 * Loader callbacks that sign the fragment's device out of the connected speaker service, with
 * progress shown while the loader runs. They then report success or failure and pop back to the
 * Alexa screen in either case.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaConnectedSpeakerSignOutLoader;

class SignOutLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    SignOutLoaderCallbacks(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "onCreateLoader called - Sign out Connected Speaker - mDevice: "+ fragment.device.getName());

        fragment.showProgress();

        // The device is read from the fragment when the loader is created, so it must be set by
        // then.
        return new AlexaConnectedSpeakerSignOutLoader(fragment.getActivity(), fragment.device);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        AppLog.d(fragment.logTag, "onLoadFinished called - "+result);
        fragment.dismissProgress();

        // Destroying loader 2030 lets a later sign-out start a new loader instead of receiving
        // this result again.
        fragment.getLoaderManager().destroyLoader(2030);

        if (result) {
            fragment.showSignOutSuccess();
        } else {
            fragment.showSignOutError();
        }

        fragment.popToAlexaFragment();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d(fragment.logTag, "onLoaderReset called");
    }

};
