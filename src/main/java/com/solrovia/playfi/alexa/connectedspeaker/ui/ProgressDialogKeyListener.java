package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the test screen's progress dialog open: it consumes every key, back included.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    private final AlexaConnectedSpeakerTestFragment fragment;

    ProgressDialogKeyListener(AlexaConnectedSpeakerTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
