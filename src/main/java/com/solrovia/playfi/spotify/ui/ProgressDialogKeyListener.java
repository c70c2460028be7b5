package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the initial press of the search key in the please-wait dialog, so it does not leave the
 * screen while a group change runs.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final Object owner;

    ProgressDialogKeyListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
