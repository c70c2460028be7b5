/*
 * Handles a button on an update-required dialog for one device. Without an initialized controller,
 * it sends the activity back to the main menu with the Wi-Fi-lost dialog. Otherwise it picks an
 * update screen from the device's UpdateStatus and passes that screen's action to a on the
 * fragment's loaderManager field.
 */
package com.solrovia.playfi.speaker.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;

class UpdateRequiredListener implements DialogInterface.OnClickListener {
    final GroupSelectDeviceFragment fragment;
    final Activity activity;
    final PlayFiDevice2 device;

    UpdateRequiredListener(GroupSelectDeviceFragment fragment, Activity activity, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (!fragment.controller.isInitialized()) {
            // Other activity types get no reaction when the controller is not initialized.
            if (activity instanceof PlayFiAppCompatActivity) {
                PlayFiAppCompatActivity playfiAppCompatActivity = (PlayFiAppCompatActivity) activity;
                playfiAppCompatActivity.resetUIBackToMainMenuAndShowWifiLostDialog();
            }
        } else {
            UpdateManager updateManager = UpdateManager.getInstance();
            UpdateStatus updateStatus = updateManager.getUpdateStatus(device);
            // Both unsupported statuses go to the update-available screen. isUpdateAvailable takes
            // no device, so it can send any device there too.
            if (updateStatus == UpdateStatus.NO_LONGER_SUPPORTED || updateStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || updateManager.isUpdateAvailable()) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);

            } else if (updateStatus != UpdateStatus.NO_UPDATE) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
            }
        }
    }
}
