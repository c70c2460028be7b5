/*
 * Runs a RenameDeviceLoader for RenameChooseFragment and acts on its Boolean result.
 * onCreateLoader shows the fragment's progress dialog and builds the loader for the current zone.
 * onLoadFinished dismisses the dialog, clears loaderInitialized and destroys loader 2020. On
 * success it shows the old-to-new toast, ends setup and opens SetupSuccessActivity; on failure it
 * shows the error, ends setup and pops to the previous screen.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.setup.SetupSuccessActivity;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * Implements loader callbacks for renaming a PlayFi device from {@link RenameChooseFragment}.
 */
class RenameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    /**
     * Fixed at construction, so each instance serves one name and one device.
     */
    final RenameChooseFragment fragment;
    final String newName;
    final PlayFiDevice2 device;

    RenameLoaderCallbacks(RenameChooseFragment fragment, String newName, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.newName = newName;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
        AppLog.debug("SetupRenameChooseFragment", "onCreateLoader called - name: " + newName + ", device: " + device.getName());

        fragment.showProgressDialog();

        return new RenameDeviceLoader(fragment.getActivity(), newName, device, ApplicationSingleton.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        AppLog.debug("SetupRenameChooseFragment", "onLoadFinished called - " + result);

        fragment.dismissProgressDialog();

        ApplicationSingleton.getInstance().getPendingDevices();

        fragment.loaderInitialized = false;

        // Destroying the loader means a later initLoader with id 2020 creates a new rename loader
        // instead of delivering this result again.
        fragment.getLoaderManager().destroyLoader(2020);

        if (result) {
            fragment.showRenameToast(device.getName(), newName);
        } else {
            fragment.showNameChangeError();
        }

        // Setup is marked inactive on both outcomes; only the next screen differs.
        if (result) {
            fragment.settings.setSetupActive(false);
            Intent setupFinishedIntent = new Intent(fragment.getActivity().getApplicationContext(), SetupSuccessActivity.class);

            fragment.startActivityForResult(setupFinishedIntent, 0);
            // The activity is finished only if the fragment is still attached.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finishAfterTransition();
            }
        } else {
            fragment.settings.setSetupActive(false);
            fragment.popToPreviousTag();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.debug("SetupRenameChooseFragment", "onLoaderReset called");
    }


}
