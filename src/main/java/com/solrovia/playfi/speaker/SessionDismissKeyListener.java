/*
 * Consumes the first non-repeated Search key press on a dialog by returning true. Every other key
 * returns false so the dialog keeps its default behavior.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionDismissKeyListener implements DialogInterface.OnKeyListener {

    final SessionModule sessionModule;

    SessionDismissKeyListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true; // eat this event
        }
        return false;
    }

}
