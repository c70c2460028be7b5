/*
 * Loader callbacks that remove a stereo pairing through RemovePairingLoader while the owner's
 * please-wait dialog is shown. When it finishes they dismiss the dialog, clear the owner's loader
 * flag and deleteDevice, destroy loader 2003 and refresh the list.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.RemovePairingLoader;

/**
 * Loader callbacks for the stereo pair held for deletion.
 */
class StereoPairLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final StereoSetupFragment owner;
    final PlayFiDevice2 device;

    StereoPairLoaderCallbacks(StereoSetupFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.debug(owner.logTag, "onCreateLoader called - stereoPair: "+device.getName());
        owner.showPleaseWaitDialog();
        return new RemovePairingLoader(owner.getActivity(), device);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.debug(owner.logTag, "onLoadFinished called");
        owner.dismissPleaseWaitDialog();
        // The Boolean result is not read, so success and failure get the same cleanup.
        owner.loaderInitialized = false;
        // Destroying the loader lets a later initLoader with ID 2003 build a new one instead of
        // reusing this finished one.
        owner.getLoaderManager().destroyLoader(2003);
        owner.deleteDevice = null;
        owner.refreshList();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.debug(owner.logTag, "onLoaderReset called");
    }
}
