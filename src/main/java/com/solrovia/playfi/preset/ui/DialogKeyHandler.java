/*
 * Swallows each search key event with no repeat count on a dialog, leaving every other key to the
 * dialog's normal handling.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener to prevent search from starting up
 */
class DialogKeyHandler implements DialogInterface.OnKeyListener {
    final PresetDialog owner;

    DialogKeyHandler(PresetDialog dialog) {
        owner = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        // Returning true marks the event handled; a held search key's repeats return false and
        // pass on.
        return code == KeyEvent.KEYCODE_SEARCH &&
                event.getRepeatCount() == 0;
    }
}
