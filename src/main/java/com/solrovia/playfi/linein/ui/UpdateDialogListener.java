/*
 * A dialog key listener that swallows one search-key press and lets every other key through.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key while the update-required dialog shows.
 */
class UpdateDialogListener implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    UpdateDialogListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first search-key event (repeat count 0) is marked handled; other keys and
        // repeats reach the dialog's default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
