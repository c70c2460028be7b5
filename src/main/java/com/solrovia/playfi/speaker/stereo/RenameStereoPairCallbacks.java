package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.stereo.loader.RenameStereoPairLoader;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Loader callbacks for renaming a stereo pair from the StereoNameFragment.
 */
class RenameStereoPairCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    /* The new name of the stereo pair */
    final String name;

    /* The stereo pair that is being renamed */
    final PlayFiDevice2 stereoPair;

    /* The fragment that is doing the work */
    final StereoNameFragment fragment;

    /**
     * Instantiates a new Rename stereo pair callbacks.
     *
     * @param fragment   the fragment
     * @param name       the name
     * @param stereoPair the stereo pair
     */
    RenameStereoPairCallbacks(StereoNameFragment fragment, String name, PlayFiDevice2 stereoPair) {
        this.fragment = fragment;
        this.name = name;
        this.stereoPair = stereoPair;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        AppLog.d("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + stereoPair.getName());
        fragment.showProgressDialog();
        // The session counter passed here is sent again with the cleanup request if the rename
        // fails.
        return new RenameStereoPairLoader(fragment.getActivity(), name, stereoPair, fragment.sessionCounter);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d("StereoNameFragment - ", "onLoadFinished called");
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Rename uses loader id 2015, apart from create's 2016. Destroying it lets the next rename
        // start a new loader.
        fragment.getLoaderManager().destroyLoader(2015);
        // Success continues to the Alexa rename screen rather than going back.
        if(data){
            //open rename alexa fragment
            fragment.openRenameAlexaFragment();
        } else {
            // failed to rename
            PairingDeleteRequester pairingDeleteRequester = new PairingDeleteRequester();
            // On failure, a "RENAME" cleanup request is sent with the same session counter before
            // going back.
            pairingDeleteRequester.showError(fragment.getActivity(), "RENAME", fragment.sessionCounter);
            fragment.proceedToPreviousScreen2();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("StereoNameFragment - ", "onLoaderReset called");
    }
}
