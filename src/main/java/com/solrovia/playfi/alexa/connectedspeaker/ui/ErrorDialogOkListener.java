package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;

/**
 * OK on the setup error dialog closes it; closing goes back to the Alexa screen.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {

    private final AlexaConnectedSpeakerSetupFragment fragment;

    ErrorDialogOkListener(AlexaConnectedSpeakerSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
