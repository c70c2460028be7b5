/*
 * Dialog button handler that asks the update manager about one speaker and broadcasts a
 * transition-to-main-menu action chosen from that status.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateStatus;

/**
 * Listener for handling clicks to the speaker update button. The update status of the speaker
 * decides which broadcast is sent.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {

    /**
     * The fragment owner
     */
    final LineInSetupFragment owner;

    /**
     * the speaker
     */
    final PlayFiDevice2 device;

    UpdateClickListener(LineInSetupFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent updateIntent = null;

        UpdateStatus updateStatus = owner.updateManager.getUpdateStatus(device);
        // An unsupported status, or any update already in progress, picks the update-available
        // action instead of starting an update.
        if (updateStatus == UpdateStatus.NO_LONGER_SUPPORTED || updateStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                || owner.updateManager.isUpdateInProgress()) {
            updateIntent = new Intent();
            updateIntent.setAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update_available");
        } else if (updateStatus != UpdateStatus.NO_UPDATE) {
            updateIntent = new Intent();
            updateIntent.setAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update");
            owner.broadcastManager.sendBroadcast(updateIntent);
        }

        // A null intent here means NO_UPDATE with no update in progress, so nothing is sent.
        if (updateIntent != null) {
            owner.broadcastManager.sendBroadcast(updateIntent);
        }
    }
}
