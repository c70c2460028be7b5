/*
 * Loader callbacks that delete a device's pairing in the background while the owner shows a
 * please-wait dialog. When the result arrives they dismiss the dialog, clear the owner's
 * loaderInitialized flag, destroy loader 2003, report a failed delete and refresh the owner's
 * list.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class RemovePairingLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final StereoSetupFragment owner;
    final PlayFiDevice2 device;

    RemovePairingLoaderCallbacks(StereoSetupFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.debug(owner.logTag, "removePairing - onCreateLoader called - stereoPair: "+device.getName());
        owner.showPleaseWaitDialog();
        // The device name and the owner's requestId go to the loader; the same requestId is reused
        // in the error report below.
        return new DeletePairingLoader(owner.getActivity(), device.getName(), device, owner.requestId, false);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.debug(owner.logTag, "removePairing - onLoadFinished called");
        owner.dismissPleaseWaitDialog();
        owner.loaderInitialized = false;
        // Destroying loader 2003 keeps a later initLoader with that ID from reconnecting to this
        // finished loader.
        owner.getLoaderManager().destroyLoader(2003);

        if(!data) {
            new PairingDeleteRequester().showError(owner.getActivity(), "DELETE", owner.requestId);
        }

        // Runs after success and after failure alike.
        owner.refreshList();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.debug(owner.logTag, "onLoaderReset called");
    }
}
