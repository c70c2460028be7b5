package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts signing out the connected speaker.
 */
class AlexaDeviceDialogListener implements DialogInterface.OnClickListener {
    final AlexaSettingsFragment fragment;

    AlexaDeviceDialogListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The button (which) is not checked; any click starts the connected-speaker sign-out.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignOutConnectedSpeakerTask2();
    }
}
