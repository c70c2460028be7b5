/*
 * Runs the device rename for CustomNameFragment through a RenameDeviceLoader and ends the setup
 * flow with the result. onCreateLoader shows the fragment's progress and builds the loader from
 * the chosen name, the device and the application's current zone. onLoadFinished hides the
 * progress, resets the fragment's loaderInitialized flag and logs an analytics event. It then
 * reports success or failure, marks setup inactive and leaves the screen.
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

class SetupCustomNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final CustomNameFragment fragment;
    final String deviceName;
    final PlayFiDevice2 device;

    SetupCustomNameLoaderCallbacks(CustomNameFragment fragment, String deviceName, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.deviceName = deviceName;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.debug("SetupCustomNameFragment", "onCreateLoader called - name: " + deviceName + ", device: " + device.getName());
        // LoaderManager calls onCreateLoader only when no loader exists yet for the id, so the
        // progress is shown once, when the rename load is created.
        fragment.showProgress();

        return new RenameDeviceLoader(fragment.getActivity(), deviceName, device, ApplicationSingleton.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        AppLog.debug("SetupCustomNameFragment", "onLoadFinished called - " + success);
        fragment.dismissProgress();
        ApplicationSingleton.getInstance().getPendingDevices();
        // Reset once the load has delivered its result, whether it succeeded or failed.
        fragment.loaderInitialized = false;

        com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().trackEvent("setup", "custom_name", null, 2021);

        if(success) {
            fragment.showRenameToast(device.getName(), deviceName);
        } else {
            fragment.showRenameError();
        }

        // Both branches mark setup inactive. On success the success screen starts before the
        // current activity finishes with its exit transition, and finishing is skipped if the
        // fragment has lost its activity. On failure the fragment pops back with
        // popToSpecifiedTag.
        if(success) {
            fragment.setupManager.setSetupActive(false);
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), SetupSuccessActivity.class);
            fragment.startActivityForResult(intent, 0);
            if(fragment.getActivity() != null) {
                fragment.getActivity().finishAfterTransition();
            }
        }
        else {
            fragment.setupManager.setSetupActive(false);
            fragment.popToSpecifiedTag();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.debug("SetupCustomNameFragment", "onLoaderReset called");
    }
}
