/*
 * The positive button of a Tidal alert: it asks TidalActivity for the step that the dialog's error
 * type calls for (sign out, back to sign-in or subscription, back to the main menu).
 */
package com.solrovia.playfi.tidal.ui;

import android.content.DialogInterface;
import android.content.Intent;

class TidalDialogPositiveListener implements DialogInterface.OnClickListener {

    private final TidalDialogs dialog;

    TidalDialogPositiveListener(TidalDialogs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.broadcastManager == null || dialog.taskEnum == null) {
            return;
        }
        String action;
        switch (dialog.taskEnum) {
            case LOGOUT:
                action = "com.solrovia.playfi.tidal.log_out";
                break;
            case INVALID_SUBSCRIPTION:
                action = "com.solrovia.playfi.tidal.navigate_back_to_subscription_screen";
                break;
            case INVALID_SESSION:
                action = "com.solrovia.playfi.tidal.navigate_back_to_login_screen";
                break;
            case INSUFFICIENT_PRIVILEGES:
                action = "com.solrovia.playfi.tidal.navigate_back_to_main_menu";
                break;
            default:
                return;
        }
        dialog.broadcastManager.sendBroadcast(new Intent(action));
    }
}
