/*
 * Dialog key handler that consumes the initial search key press so it gets no further handling;
 * other keys and repeats return false and pass on.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the search key.
 */
class SetupDialogKeyListener implements DialogInterface.OnKeyListener {

    /**
     * The fragment owner
     */
    final LineInSetupFragment owner;

    SetupDialogKeyListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // A repeat count of 0 matches only the first press; held-key repeats return false.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
