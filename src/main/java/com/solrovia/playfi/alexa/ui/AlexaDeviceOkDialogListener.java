/*
 * Forwards any click on the dialog it is attached to, whatever the button, to the settings
 * fragment's Alexa sign-out step.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts the Alexa sign-out task.
 */
class AlexaDeviceOkDialogListener implements DialogInterface.OnClickListener {
    final AlexaSettingsFragment fragment;

    AlexaDeviceOkDialogListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are not read, so every button wired to this listener
        // signs out.
        fragment.startSignOutAlexaTask2();
    }
}
