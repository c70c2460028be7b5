/*
 * Dialog button handler that decides where to send the user after an update-required prompt for a
 * given device. If the owner's controller is not initialized, it asks a PlayFiAppCompatActivity
 * host to return to the main menu and show the Wi-Fi lost dialog. Otherwise it picks one of two
 * update intents and hands it to the owner's broadcast manager. The device passed in is stored
 * under the name controller, separate from owner.controller, which is the one checked for
 * initialization.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;

/**
 * Dialog click listener that is created with the controller reference passed into it.
 */
class UpdateRequiredListener implements DialogInterface.OnClickListener{
    final SpotifyGroupSelectDeviceFragment owner;
    final PlayFiDevice2 controller;

    UpdateRequiredListener(SpotifyGroupSelectDeviceFragment owner, PlayFiDevice2 controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.controller.isInitialized()) {
            // If the host is any other kind of activity, this path does nothing.
            if (owner.getActivity() instanceof PlayFiAppCompatActivity) {
                ((PlayFiAppCompatActivity) owner.getActivity()).resetUIBackToMainMenuAndShowWifiLostDialog();
            }
        } else {
            UpdateManager updateManager = UpdateManager.getInstance();

            // A general update is checked first; only when there is none is the given device's own
            // status consulted, and NO_UPDATE leaves the dialog without any broadcast.
            if (updateManager.isUpdateAvailable()) {
                // Create and send a transition to main menu broadcast
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available");
                this.owner.getBroadcastManager().sendBroadcast(intent);
            } else if (updateManager.getUpdateStatus(this.controller) != UpdateStatus.NO_UPDATE) {
                // Create and send a transition to main menu broadcast
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update");
                this.owner.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
