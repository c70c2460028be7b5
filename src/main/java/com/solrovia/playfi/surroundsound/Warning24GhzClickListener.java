package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A {@link DialogInterface.OnClickListener} used to handle an "OK" click selection from the "front speaker is connected over 2.4GHz" warning dialog.
 */
class Warning24GhzClickListener implements DialogInterface.OnClickListener {


    /**
     * Fragment that shows the dialog this click listener is bound to
     */
    final AbsSurroundDialogFragment dialog;

    /**
     * Device the dialog was built for.
     */
    final PlayFiDevice2 device;

    Warning24GhzClickListener(AbsSurroundDialogFragment dialog, PlayFiDevice2 device) {
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Confirming the warning passes the same device to the delete hook. The base hook does
        // nothing unless it is overridden.
        dialog.onDeleteRequested(device);
    }
}
