/*
 * Negative-button handler for AlertDialogFragment; it holds the fragment so that a click can reach
 * the fragment's alertDialog field.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.DialogInterface;

/**
 * Negative-button handler: dismisses the dialog and clears its alertDialog reference.
 */
class AlertDialogCancelListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;

    AlertDialogCancelListener(AlertDialogFragment alertDialogFragment) {
        dialog = alertDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // After the dismiss, the fragment keeps no reference to the closed dialog.
        dialog.alertDialog = null;
    }
}
