/*
 * Handles a button press in the custom-name dialog. If the setup manager says the success screen
 * should be shown, it launches that screen for a result. Otherwise it ends the name screen with
 * result code 4002, so the screen that started it can react.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Either opens the setup success screen or finishes with result code 4002.
 */
class CustomNameDialogListener implements DialogInterface.OnClickListener {
    
    private final SetupCustomNameActivity activity;
    
    CustomNameDialogListener(SetupCustomNameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // The pressed button is not checked, so every press takes one of these two paths.
        if (activity.setupManager.shouldShowSuccessScreen()) {
            Intent intentToGoToIdentifyPage = new Intent(activity.getApplicationContext(), SetupSuccessActivity.class);
            activity.startActivityForResult(intentToGoToIdentifyPage, 0);
        } else {
            activity.setResult(4002);
            activity.finish();
        }
    }
}
