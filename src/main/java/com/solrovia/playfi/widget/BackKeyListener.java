package com.solrovia.playfi.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final AbstractNowPlayingFragment owner;

    BackKeyListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final android.view.KeyEvent event) {
        // Search and back are both consumed, on down and up alike, so neither dismisses the
        // dialog. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Consume the search key while the dialog is open
            return true;
        } else // Consume the back key while the dialog is open
            return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
