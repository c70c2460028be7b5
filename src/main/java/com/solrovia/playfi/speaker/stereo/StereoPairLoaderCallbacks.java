package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.tasks.RemovePairingLoader;

/**
 * Loader callbacks for the stereo pair held for deletion.
 */
class StereoPairLoaderCallbacks implements b.m.a.a_2.a_3<Boolean> {
    final StereoSetupFragment owner;
    final PlayFiDevice2 device;

    StereoPairLoaderCallbacks(StereoSetupFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public b.m.b.b_2<Boolean> onCreateLoader(int id, Bundle args) {
        // The wait dialog shows when the loader is created and stays up until onLoadFinished.
        AppLog.debug(owner.logTag, "onCreateLoader called - stereoPair: "+device.getName());
        owner.showPleaseWaitDialog();
        return new RemovePairingLoader(owner.J(), device);
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader, Boolean data) {
        // The result is not checked. Either way, the wait dialog is dismissed, deleteDevice is
        // cleared and the list is refreshed.
        AppLog.debug(owner.logTag, "onLoadFinished called");
        owner.dismissPleaseWaitDialog();
        owner.loaderInitialized = false;
        owner.Y().a(2003);
        owner.deleteDevice = null;
        owner.refreshList();
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader) {
        AppLog.debug(owner.logTag, "onLoaderReset called");
    }
}
