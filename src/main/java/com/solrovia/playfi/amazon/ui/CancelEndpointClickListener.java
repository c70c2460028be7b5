/*
 * The Cancel button of the endpoint dialog: closes it without saving.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class CancelEndpointClickListener implements DialogInterface.OnClickListener {
    final AmazonErrorDialogFragment fragment;
    /**
     * The dialog this button closes.
     */
    final AlertDialog dialog;

    CancelEndpointClickListener(AmazonErrorDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismisses the dialog handed in at construction, not the one passed to onClick; nothing
        // is saved or broadcast.
        dialog.dismiss();
    }
}
