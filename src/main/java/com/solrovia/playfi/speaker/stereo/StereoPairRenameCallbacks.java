package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.pairing.stereo.request.PairingDeleteRequester;
import com.solrovia.playfi.pairing.stereo.loader.RenameStereoPairLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Loader callbacks that rename a pair. On success they return to the rename screen. On failure
 * they send a "RENAME" PairingDeleteRequester for pendingLoaderId and go back.
 */
class StereoPairRenameCallbacks implements b.m.a.a_2.a_3<Boolean> {
    final ChooseStereoNameFragment fragment;
    final String name;
    final PlayFiDevice2 stereoPairForRename;

    @Override
    public b.m.b.b_2<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + stereoPairForRename.getName());
        fragment.showPleaseWaitDialog();
        // The loader is given pendingLoaderId, the same id the failure request uses.
        return new RenameStereoPairLoader(fragment.J(), name, stereoPairForRename, fragment.pendingLoaderId);
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader, Boolean result) {
        AppLog.d("StereoChooseNameFragment", "onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        // The rename callbacks pass 2015 here, where the create callbacks pass 2016.
        fragment.Y().a(2015);
        // The result is unboxed, so the loader must deliver a non-null Boolean.
        if (result) {
            fragment.returnToRenameFragment();
        } else {
            new PairingDeleteRequester().request(fragment.J(), "RENAME", fragment.pendingLoaderId);
            fragment.proceedToPreviousScreen3();
        }
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader) {
        AppLog.d("StereoChooseNameFragment", "onLoaderReset called");
    }

    StereoPairRenameCallbacks(ChooseStereoNameFragment fragment, String name, PlayFiDevice2 stereoPairForRename) {
        this.fragment = fragment;
        this.name = name;
        this.stereoPairForRename = stereoPairForRename;
    }
}
