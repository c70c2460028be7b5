/*
 * Turns a click on a dialog button into a sign-in request on the preset selection fragment, so the
 * dialog needs no knowledge of how sign in is carried out.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

/**
 * Starts sign in on {@link HardwarePresetSelectFragment} when the dialog button is clicked.
 */
class LogInNeededLogInListener implements DialogInterface.OnClickListener {
    
    /**
     * Fragment that owns the dialog; this listener uses it only to start sign in.
     */
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    LogInNeededLogInListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the index of the pressed button are ignored, so any button wired to this
        // listener starts sign in.
        host.startSignIn();
    }
}
