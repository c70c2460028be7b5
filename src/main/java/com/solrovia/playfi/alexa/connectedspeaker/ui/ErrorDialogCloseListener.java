package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;

/**
 * Closing the setup error dialog goes back to the Alexa screen.
 */
class ErrorDialogCloseListener implements DialogInterface.OnDismissListener {

    private final AlexaConnectedSpeakerSetupFragment fragment;

    ErrorDialogCloseListener(AlexaConnectedSpeakerSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.popToAlexaFragment();
    }
}
