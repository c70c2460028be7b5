/*
 * Drives one rename started from the preset list. The loader is created with the chosen name and
 * device. When it reports back, these callbacks clear the fragment's in-progress state, show a
 * result Toast and pick the next screen. All UI work goes through package-private methods and
 * fields of RenameChooseNameFragment, so this class holds nothing beyond its three final fields.
 */
package com.solrovia.playfi.speaker.rename;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * LoaderCallback that fires once the rename task has completed.  Contains logic to dismiss the
 * progress dialog, display a Toast indicating success or failure, and then navigating to the
 * correct next screen.
 * <p/>
 * If the rename succeeded for a device that is active in Alexa, the {@link RenameAlexaFragment}
 * displays.  Otherwise the user returns to the fragment given by the return tag.
 */
class RenameChooseNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Fragment whose device is being renamed.
     */
    final RenameChooseNameFragment fragment;
    /**
     * Name that the device will be changed to.
     */
    final String name;
    /**
     * Device to rename.
     */
    final PlayFiDevice2 device;

    RenameChooseNameLoaderCallbacks(RenameChooseNameFragment fragment, String name, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("RenameChooseNameFragment", "onCreateLoader called - name: " + name + ", device: " + device.getName());
        // The dialog is shown as the loader is created, so it covers the whole time the rename
        // runs.
        fragment.showProgressDialog();
        return new RenameDeviceLoader(fragment.getActivity(), name, device,
                ApplicationSingleton.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean locallyUpdated) {
        AppLog.d("RenameChooseNameFragment", "onLoadFinished called - " + locallyUpdated);
        fragment.dismissProgressDialog();
        // Clearing the flag stops onRestoreState from starting the rename again after a later
        // state restore.
        fragment.renameInProgress = false;
        // Uses the same loader id, 2020, that renameDevice passes when starting the loader.
        fragment.getLoaderManager().destroyLoader(2020);

        if (locallyUpdated) {
            // The old name comes from the device captured in this object and the new name from the
            // constructor argument, for example Den and Kitchen.
            fragment.showRenamedToast(device.getName(), name);
        } else {
            fragment.showRenameFailure();
        }

        if (locallyUpdated) {
            // Send the user to the next screen based on if this is an Alexa device and
            // whether it is currently active within Alexa.
            boolean activeInAlexa = false;
            // Only Alexa devices are queried; for any other device activeInAlexa stays false and
            // the user goes back to the tagged screen.
            if (fragment.device.isAlexaCapable()) {
                try {
                    // This reads the fragment's device field, not the device passed to the
                    // constructor.
                    activeInAlexa = PlayFiController.getInstance().isDeviceActive(fragment.device);
                } catch (PlayFiDevice2.DeviceException e) {
                    // Do nothing.  If an exception was thrown, we assume that the device is not active in Alexa.
                }
            }
            if (activeInAlexa) {
                // The device is active in Alexa, so display a screen instructing the user to update the name of
                // device in Alexa as well.
                fragment.navigateToRenameAlexa();
            } else {
                // Go back to the previous Fragment.
                fragment.returnToTagFragment();
            }
        } else {
            // Go back to the previous Fragment
            fragment.returnToTagFragment();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("RenameChooseNameFragment", "onLoaderReset called");
    }

}
