package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.RenameStereoPairSimpleLoader;

/**
 * Loader callbacks for renaming a stereo pair from the StereoNameFragment without a session counter.
 */
class RenameStereoPairSimpleCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    /* The new name for the stereo pair */
    final String name;

    /* The stereo pairing being renamed */
    final PlayFiDevice2 stereoPair;

    /* The fragment that is doing the renaming work */
    final StereoNameFragment fragment;

    /**
     * Instantiates a new Rename stereo pair simple callbacks.
     *
     * @param fragment   the fragment
     * @param name       the name
     * @param stereoPair the stereo pair
     */
    RenameStereoPairSimpleCallbacks(StereoNameFragment fragment, String name, PlayFiDevice2 stereoPair) {
        this.fragment = fragment;
        this.name = name;
        this.stereoPair = stereoPair;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        AppLog.d("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + stereoPair.getName());
        fragment.showProgressDialog();
        // No session counter is passed here, so no cleanup request follows a failure.
        return new RenameStereoPairSimpleLoader(fragment.getActivity(), name, stereoPair);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d("StereoNameFragment - ", "onLoadFinished called");
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Shares loader id 2015 with RenameStereoPairCallbacks, so only one rename loader exists
        // at a time.
        fragment.getLoaderManager().destroyLoader(2015);
        // The result is ignored. The screen always goes back and shows no toast on either outcome.
        fragment.proceedToPreviousScreen2();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("StereoNameFragment - ", "onLoaderReset called");
    }
}
