package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A {@link DialogInterface.OnClickListener} used by the delete setup dialog. Before the fragment's hook is called it checks
 * whether a mandatory or an MCU firmware update is pending for the device and shows the matching dialog instead.
 */
class McuUpdateClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment that shows the dialog this click listener is bound to
     */
    final AbsSurroundDialogFragment dialog;

    /**
     * Device the dialog was built for.
     */
    final PlayFiDevice2 device;

    McuUpdateClickListener(AbsSurroundDialogFragment dialog, PlayFiDevice2 device) {
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The checks run in order: mandatory update dialog, then MCU update dialog, then the hook.
        // Only the first one that applies happens.
        if (ApplicationSingleton.isMandatoryUpdate(device)) {
            dialog.showDialog(SurroundUtils.SurroundDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
        } else {
            if (dialog.playFiHelper.isMcuUpdateAvailable(device, true)) {
                dialog.showDialog(SurroundUtils.SurroundDialogType.MCU_UPDATE_DIALOG, device);
            } else {
                // Reached only when neither update is pending. The base hook does nothing unless
                // it is overridden.
                dialog.onUpdateRequested(device);
            }
        }
    }
}
