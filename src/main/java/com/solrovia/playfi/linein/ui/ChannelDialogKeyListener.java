package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the search key.
 */
class ChannelDialogKeyListener implements DialogInterface.OnKeyListener {

    /**
     * the fragment owner
     */
    final LineInSetupFragment owner;

    ChannelDialogKeyListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    /**
     * Consumes the first press of the search key.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // The key's down and up events both have repeat count 0 and are consumed. Repeats and
        // other keys get default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
