/*
 * Drives the rename of a setup device through a loader. Creating the loader shows the name
 * screen's progress dialog and starts a rename of the given device on zone 0. When it finishes, it
 * hides the dialog, clears the screen's renaming flag, destroys loader 2022 and hands control back
 * to the screen. The name and device are fixed for each instance, so each rename needs a new
 * instance.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * Loader callbacks used by {@link SetupCustomNameActivity} to change the device name to the user-specified name.
 */
class CustomNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    private final SetupCustomNameActivity activity;

    private final String name;

    private final PlayFiDevice2 device;

    CustomNameLoaderCallbacks(SetupCustomNameActivity activity, String name, PlayFiDevice2 device) {

        this.activity = activity;
        this.name = name;
        this.device = device;
    }


    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("SetupCustomNameActivity", "onCreateLoader called - name: " + name + ", device: " + device.getDisplayName());

        // The dialog shown here is dismissed only in onLoadFinished, which pairs each show with
        // one dismiss per completed load.
        activity.showProgressDialog();

        return new RenameDeviceLoader(activity, name, device, Zone.ZONE_0, true);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        AppLog.d("SetupCustomNameActivity", "onLoadFinished called");

        activity.dismissProgressDialog();
        activity.renaming = false;
        // Destroying loader 2022 after use means a later rename with that id starts a fresh load
        // instead of getting this finished result back.
        activity.getSupportLoaderManager().destroyLoader(2022);

        // The success value is not checked, so the screen moves on the same way whether or not the
        // rename worked.
        activity.proceedAfterRename();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("SetupCustomNameActivity", "onLoaderReset called");
    }
}
