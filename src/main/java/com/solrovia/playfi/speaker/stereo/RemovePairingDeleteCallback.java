package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.alexa.pairing.request.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Loader callbacks that remove a stereo pair through a pairing delete. The please-wait dialog is
 * shown from loader creation until the load finishes.
 */
class RemovePairingDeleteCallback implements b.m.a.a_2.a_3<Boolean> {

    final StereoEditFragment owner;
    final PlayFiDevice2 stereoPair;

    RemovePairingDeleteCallback(StereoEditFragment owner, PlayFiDevice2 stereoPair) {
        this.owner = owner;
        this.stereoPair = stereoPair;
    }

    @Override
    public b.m.b.b_2<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(owner.logTag, "removePairing - onCreateLoader called - stereoPair: " + stereoPair.getName());
        owner.showPleaseWait();
        return new DeletePairingLoader(owner.J(), stereoPair.getName(), stereoPair, owner.deleteRequestId, false);
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader, Boolean data) {
        AppLog.d(owner.logTag, "removePairing - onLoadFinished called");

        owner.dismissPleaseWait();
        // Clear the owner's flag so the delete is no longer treated as in progress.
        owner.deleteLoaderInitialized = false;

        // Id 2002 is also used by RemovePairingCallback.
        owner.Y().a(2002);
        // when the loader reports false, a DELETE request is sent for the pairing
        if (!data) {
            new PairingDeleteRequester().sendRequest(owner.J(), "DELETE", owner.deleteRequestId);
        }

        owner.finishCurrentFragment();
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader) {
        AppLog.d(owner.logTag, "onLoaderReset called");
    }
}
