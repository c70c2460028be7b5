/*
 * Handles button taps on ErrorDialogFragment by turning its errorType into an intent that is
 * handed to the dialog's broadcaster.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogFragment dialog;

    ErrorDialogClickListener(ErrorDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String intentAction = null;
        // Only two codes lead anywhere: invalid authentication gives the launch_fragment action
        // and a timeout gives the main-menu action. Other codes send nothing and skip the Wa call.
        switch(this.dialog.errorType) {
            case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                intentAction = "com.solrovia.playfi.kkbox.launch_fragment";
                break;
            case CONNECTION_TIMEOUT:
                intentAction = "com.solrovia.playfi.kkbox.navigate_back_to_main_menu";
                break;
            default:
                break;
        }
        if (intentAction != null) {
            Intent intent = new Intent(intentAction);
            this.dialog.broadcaster.sendBroadcast(intent);

            this.dialog.dismiss();
        }
    }
}
