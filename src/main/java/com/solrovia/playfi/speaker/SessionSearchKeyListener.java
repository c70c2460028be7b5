package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returns true to consume a Search key press only when its repeat count is 0. Any other key event
 * returns false for the dialog's default handling.
 */
class SessionSearchKeyListener implements DialogInterface.OnKeyListener {

    final SessionModule sessionModule;

    SessionSearchKeyListener(SessionModule sessionModule) {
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
