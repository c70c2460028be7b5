package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the more speakers dialog that consumes the search key.
 */
class MoreSpeakersDialogKeyListener implements DialogInterface.OnKeyListener {

    /**
     * The fragment owner
     */
    final MoreSpeakersNeededFragment owner;

    MoreSpeakersDialogKeyListener(MoreSpeakersNeededFragment owner) {
        this.owner = owner;
    }

    /**
     * Consumes the first press of the search key.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // The key's down and up events both have repeat count 0 and are consumed. Auto-repeats and
        // other keys pass through.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
