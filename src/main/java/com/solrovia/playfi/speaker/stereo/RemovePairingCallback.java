/*
 * Loader callbacks that remove a stereo pairing on behalf of a StereoEditFragment. Creating the
 * loader shows the owner's please-wait indicator. A finished load hides it, clears the owner's
 * deleteLoaderInitialized flag, destroys loader 2002 and finishes the fragment, whatever the
 * Boolean result.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.RemovePairingLoader;

class RemovePairingCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final StereoEditFragment owner;
    final PlayFiDevice2 stereoPair;

    RemovePairingCallback(StereoEditFragment owner, PlayFiDevice2 stereoPair) {
        this.owner = owner;
        this.stereoPair = stereoPair;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(owner.logTag, "removePairing - onCreateLoader called - stereoPair: " + stereoPair.getName());
        owner.showPleaseWait();
        return new RemovePairingLoader(owner.getActivity(), stereoPair);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.d(owner.logTag, "removePairing - onLoadFinished called");

        owner.dismissPleaseWait();
        owner.deleteLoaderInitialized = false;

        // Destroying the loader keeps a later initLoader with id 2002 from delivering this cached
        // result again instead of starting a new removal.
        owner.getLoaderManager().destroyLoader(2002);

        owner.finishCurrentFragment();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d(owner.logTag, "removePairing - onLoaderReset called");
    }
}
