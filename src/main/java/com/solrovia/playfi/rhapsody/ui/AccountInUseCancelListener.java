package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

/**
 * Cancel of the account in use dialog: closes the dialog and leaves playback on the other device.
 */
class AccountInUseCancelListener implements DialogInterface.OnClickListener {
    final RhapsodyErrorDialogFragment dialogFragment;

    AccountInUseCancelListener(RhapsodyErrorDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogFragment.dismiss();
    }
}
