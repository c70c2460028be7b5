/*
 * Handles the outcome of a rename started from the custom-name screen the same way
 * RenameChooseNameLoaderCallbacks does, with three differences. It uses loader id 2021, the
 * fragment's loaderInitialized flag, and the fragment's is3pdaRegistered field in place of a live
 * Alexa query. On every path that does not lead to the Alexa screen, it calls
 * sdkState.setActive(false) before popToSpecifiedTag.
 */
package com.solrovia.playfi.speaker.rename;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * LoaderCallback that fires once the rename task has completed.  Contains logic to dismiss the
 * progress dialog, display a Toast indicating success or failure, and then navigating to the
 * correct next screen.
 * <p/>
 * If the rename succeeded and the fragment's device is registered with Alexa, the
 * {@link RenameAlexaFragment} displays.  Otherwise the user returns to the previous fragment.
 */
class RenameCustomNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final RenameCustomNameFragment fragment;

    final String name;

    final PlayFiDevice2 device;

    RenameCustomNameLoaderCallbacks(RenameCustomNameFragment fragment, String name, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("RenameCustomNameFragment", "onCreateLoader called - name: " + name + ", device: " + device.getName());
        // The please-wait dialog is shown as the loader is created and dismissed first thing in
        // onLoadFinished.
        fragment.showPleaseWaitDialog();
        return new RenameDeviceLoader(fragment.getActivity(), name, device, ApplicationSingleton.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean locallyUpdated) {
        AppLog.d("RenameCustomNameFragment", "onLoadFinished called - " + locallyUpdated);
        fragment.dismissProgressDialog();
        // Clearing loaderInitialized and passing id 2021 mirror the 2020 handling on the preset
        // screen, so the two screens' loaders use different ids.
        fragment.loaderInitialized = false;
        fragment.getLoaderManager().destroyLoader(2021);

        if (locallyUpdated) {
            fragment.showRenamedToast(device.getName(), name);
        } else {
            fragment.showRenameFailure();
        }

        if (locallyUpdated) {
            // The decision reads a field the fragment already holds, so no controller call is made
            // here and no DeviceException can arise.
            if (fragment.is3pdaRegistered) {
                // Go to Rename to Alexa
                fragment.showRenameAlexaFragment();
            } else {
                // Go back to the previous fragment
                fragment.sdkState.setSetupActive(false);
                fragment.popToSpecifiedTag();
            }
        } else {
            // Go back to the previous fragment
            fragment.sdkState.setSetupActive(false);
            fragment.popToSpecifiedTag();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("RenameCustomNameFragment", "onLoaderReset called");
    }

}
