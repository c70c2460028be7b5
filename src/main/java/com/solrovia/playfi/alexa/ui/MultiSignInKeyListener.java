package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the progress dialog of AlexaMultiSignInFragment in front: it consumes HOME and SEARCH while the dialog is up;
 * other keys pass through.
 */
class MultiSignInKeyListener implements DialogInterface.OnKeyListener {

    private final AlexaMultiSignInFragment fragment;

    MultiSignInKeyListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
