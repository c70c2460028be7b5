/*
 * Dialog button listener that calls popToAlexaFragment on the setup fragment it was created with,
 * whichever button was pressed.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;

class DialogOkClickListener implements DialogInterface.OnClickListener {

    private final AlexaConnectedSpeakerSetupFragment fragment;

    DialogOkClickListener(AlexaConnectedSpeakerSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.popToAlexaFragment();
    }
}
