package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key filter: a first Search press with repeat count 0 is swallowed by returning true.
 * Repeats of Search and all other keys return false.
 */
class SessionMenuKeyListener implements DialogInterface.OnKeyListener {

    final SessionModule sessionModule;

    SessionMenuKeyListener(SessionModule sessionModule) {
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
