/*
 * Renames a stereo pair without reporting the outcome, through the androidx LoaderManager for
 * ChooseStereoNameFragment. onCreateLoader shows the please-wait dialog and builds a
 * RenameStereoPairSimpleLoader from the new name and the pair device. Unlike
 * StereoPairRenameCallbacks, it passes no pendingLoaderId. onLoadFinished hides the dialog, clears
 * loaderInitialized, destroys loader 2015 and goes back whatever the result.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.RenameStereoPairSimpleLoader;

class StereoPairRenameQuietCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final ChooseStereoNameFragment fragment;
    final String name;
    final PlayFiDevice2 stereoPairForRename;

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + stereoPairForRename.getName());
        fragment.showPleaseWaitDialog();
        return new RenameStereoPairSimpleLoader(fragment.getActivity(), name, stereoPairForRename);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        AppLog.d("StereoChooseNameFragment", "onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        fragment.getLoaderManager().destroyLoader(2015);
        // result is ignored: success and failure both end on the previous screen, with no toast
        // and no error report.
        fragment.proceedToPreviousScreen();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d("StereoChooseNameFragment", "onLoaderReset called");
    }

    StereoPairRenameQuietCallbacks(ChooseStereoNameFragment fragment, String name, PlayFiDevice2 stereoPairForRename) {
        this.fragment = fragment;
        this.name = name;
        this.stereoPairForRename = stereoPairForRename;
    }
}
