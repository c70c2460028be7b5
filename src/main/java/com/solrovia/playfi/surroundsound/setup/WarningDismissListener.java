/*
 * Handles the dismiss button of the source-switch warning by only closing the dialog; the stored
 * fragment is never called.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for the dismiss button of the source switch warning dialog.
 */
class WarningDismissListener implements DialogInterface.OnClickListener {

    final SurroundSetupProgressFragment target;

    WarningDismissListener(SurroundSetupProgressFragment target) {
        this.target = target;
    }

    /**
     * Method is responsible to dismiss the warning popup.
     */
    @Override
    public void onClick(DialogInterface warningDialog, int id) {
        // No navigation happens here, so the setup screen stays as it was.
        warningDialog.dismiss();
    }
}
