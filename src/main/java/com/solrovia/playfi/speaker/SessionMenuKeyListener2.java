package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the first press of the search key in a dialog of the {@link SessionModule}.
 */
class SessionMenuKeyListener2 implements DialogInterface.OnKeyListener {
    final SessionModule sessionModule;

    SessionMenuKeyListener2(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // A search key press with repeat count 0 is consumed. Held-key repeats and other keys
        // return false, leaving them to the dialog.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }

}
