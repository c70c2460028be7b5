/*
 * Handles the confirm button of the source-switch warning by sending the setup fragment back to
 * the surround sound list and then closing the dialog.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for the confirm button of the source switch warning dialog.
 */
class WarningConfirmListener implements DialogInterface.OnClickListener {

    final SurroundSetupProgressFragment target;

    WarningConfirmListener(SurroundSetupProgressFragment target) {
        this.target = target;
    }

    /**
     * Method is responsible to stop surround setup and user navigate to surround sound screen when confirmed.
     */
    @Override
    public void onClick(DialogInterface warningDialog, int id) {
        // Navigation is requested before dismiss(), so the fragment is asked to leave while the
        // dialog is still showing.
        target.popToSurroundSoundList();
        warningDialog.dismiss();
    }
}
