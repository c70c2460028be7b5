/*
 * Loader callbacks that delete a stereo pairing through DeletePairingLoader for a
 * StereoEditFragment, using the pair's name and the owner's deleteRequestId. They follow the same
 * show, dismiss, destroy and finish order as the plain removal callbacks, under the same loader id
 * 2002. A false result also shows an error through PairingDeleteRequester before the fragment
 * finishes.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class RemovePairingDeleteCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final StereoEditFragment owner;
    final PlayFiDevice2 stereoPair;

    RemovePairingDeleteCallback(StereoEditFragment owner, PlayFiDevice2 stereoPair) {
        this.owner = owner;
        this.stereoPair = stereoPair;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(owner.logTag, "removePairing - onCreateLoader called - stereoPair: " + stereoPair.getName());
        owner.showPleaseWait();
        // The request id is read from the owner at the moment the loader is created, so it has to
        // be set before initLoader runs.
        return new DeletePairingLoader(owner.getActivity(), stereoPair.getName(), stereoPair, owner.deleteRequestId, false);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.d(owner.logTag, "removePairing - onLoadFinished called");

        owner.dismissPleaseWait();
        owner.deleteLoaderInitialized = false;

        owner.getLoaderManager().destroyLoader(2002);
        // when the loader reports false, a DELETE request is sent for the pairing
        if (!data) {
            new PairingDeleteRequester().showError(owner.getActivity(), "DELETE", owner.deleteRequestId);
        }

        // Reached after both true and false results.
        owner.finishCurrentFragment();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d(owner.logTag, "onLoaderReset called");
    }
}
