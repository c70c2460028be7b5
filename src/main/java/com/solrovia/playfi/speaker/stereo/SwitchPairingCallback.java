/*
 * Drives SwitchPairingLoader for a StereoEditFragment. The owner's please-wait indicator shows
 * while the loader is created and runs. On completion, the owner's switchLoaderInitialized flag is
 * cleared, loader 2003 is destroyed and the fragment finishes, whatever the Boolean result.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.SwitchPairingLoader;

/**
 * Loader callbacks for switching the speakers of a stereo pair.
 */
class SwitchPairingCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final StereoEditFragment owner;
    final PlayFiDevice2 stereoPair;

    SwitchPairingCallback(StereoEditFragment owner, PlayFiDevice2 stereoPair) {
        this.owner = owner;
        this.stereoPair = stereoPair;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(owner.logTag, "switchPairing - onCreateLoader called - stereoPair: " + stereoPair.getName());
        owner.showPleaseWait();
        return new SwitchPairingLoader(owner.getActivity(), stereoPair);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.d(owner.logTag, "switchPairing - onLoadFinished called");

        owner.dismissPleaseWait();
        owner.switchLoaderInitialized = false;

        // Destroying id 2003 lets a later switch start a new loader instead of receiving this
        // finished result again.
        owner.getLoaderManager().destroyLoader(2003);

        owner.finishCurrentFragment();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d(owner.logTag, "switchPairing - onLoaderReset called");
    }
}
