/*
 * Renames an existing stereo pair through the androidx LoaderManager for ChooseStereoNameFragment.
 * onCreateLoader shows the please-wait dialog and builds a RenameStereoPairLoader from the new
 * name, the pair device and the fragment's pendingLoaderId. onLoadFinished hides the dialog,
 * clears loaderInitialized and destroys loader 2015. On success it returns to the rename screen.
 * On failure it reports through PairingDeleteRequester with the "RENAME" label and pendingLoaderId
 * before going back.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.alexa.stereo.loader.RenameStereoPairLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class StereoPairRenameCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final ChooseStereoNameFragment fragment;
    final String name;
    final PlayFiDevice2 stereoPairForRename;

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + stereoPairForRename.getName());
        fragment.showPleaseWaitDialog();
        return new RenameStereoPairLoader(fragment.getActivity(), name, stereoPairForRename, fragment.pendingLoaderId);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        AppLog.d("StereoChooseNameFragment", "onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        // The rename id 2015 differs from the 2016 destroyed by the creation callbacks, so this
        // call leaves a creation loader registered under 2016 untouched.
        fragment.getLoaderManager().destroyLoader(2015);
        if (result) {
            fragment.returnToRenameFragment();
        } else {
            // showError receives the activity before proceedToPreviousScreen changes screens.
            new PairingDeleteRequester().showError(fragment.getActivity(), "RENAME", fragment.pendingLoaderId);
            fragment.proceedToPreviousScreen();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d("StereoChooseNameFragment", "onLoaderReset called");
    }

    StereoPairRenameCallbacks(ChooseStereoNameFragment fragment, String name, PlayFiDevice2 stereoPairForRename) {
        this.fragment = fragment;
        this.name = name;
        this.stereoPairForRename = stereoPairForRename;
    }
}
