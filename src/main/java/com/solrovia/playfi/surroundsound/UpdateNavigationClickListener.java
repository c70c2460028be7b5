package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateStatus;

/**
 * A {@link DialogInterface.OnClickListener} used by the mandatory update dialog. Depending on the device's update status from the
 * {@link com.solrovia.playfi.sdk.update.UpdateManager} it broadcasts a request to open the matching update screen.
 */
class UpdateNavigationClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment that shows the dialog this click listener is bound to
     */
    final AbsSurroundDialogFragment dialog;

    /**
     * Device the dialog was built for.
     */
    final PlayFiDevice2 device;

    UpdateNavigationClickListener(AbsSurroundDialogFragment dialog, PlayFiDevice2 device) {
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The status is read when the button is clicked, not when the dialog was built.
        final UpdateStatus updateStatus = dialog.updateManager.getUpdateStatus(device);
        androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcaster = dialog.getLocalBroadcaster();

        // Unsupported devices, or any required update, open the update-available screen. Any other
        // pending status opens the software update screen. NO_UPDATE broadcasts nothing.
        if (updateStatus == UpdateStatus.NO_LONGER_SUPPORTED || updateStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || dialog.updateManager.isUpdateRequired()) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            localBroadcaster.sendBroadcast(intent);
        } else if (updateStatus != UpdateStatus.NO_UPDATE) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            localBroadcaster.sendBroadcast(intent);
        }
    }
}
