package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A {@link DialogInterface.OnClickListener} used by the MCU update dialog. If a mandatory firmware update is required for the
 * device, the mandatory update dialog is shown instead; otherwise the fragment's rear delete hook is called.
 */
class MandatoryUpdateClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment that shows the dialog this click listener is bound to
     */
    final AbsSurroundDialogFragment dialog;

    /**
     * Device the dialog was built for.
     */
    final PlayFiDevice2 device;

    MandatoryUpdateClickListener(AbsSurroundDialogFragment dialog, PlayFiDevice2 device) {
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A pending mandatory update takes priority. The rear delete hook runs only when none is
        // pending for this device, and the base hook does nothing unless it is overridden.
        if (ApplicationSingleton.isMandatoryUpdate(device)) {
            dialog.showDialog(SurroundUtils.SurroundDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
        } else {
            dialog.onRearDeleteRequested(device);
        }
    }
}
