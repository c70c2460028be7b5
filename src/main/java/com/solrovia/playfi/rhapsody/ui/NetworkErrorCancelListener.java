/*
 * Cancel button of the network error dialog. It only dismisses the dialog fragment given at
 * construction and starts no retry.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

/**
 * Cancel of the network error dialog: closes the dialog.
 */
class NetworkErrorCancelListener implements DialogInterface.OnClickListener {
    /**
     * The dialog that Cancel closes.
     */
    final RhapsodyErrorDialogFragment dialogFragment;

    NetworkErrorCancelListener(RhapsodyErrorDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogFragment.dismiss();
    }
}
