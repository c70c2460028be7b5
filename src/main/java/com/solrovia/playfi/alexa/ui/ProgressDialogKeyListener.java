package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the progress dialog of AlexaSettingsFragment in front: it consumes HOME and SEARCH while the dialog is up;
 * other keys pass through.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    private final AlexaSettingsFragment fragment;

    ProgressDialogKeyListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
