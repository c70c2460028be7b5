/*
 * Key listener returning true only for the first search key event, so the dialog skips it. Other
 * keys and repeats return false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionModuleHomeKeyListener implements DialogInterface.OnKeyListener {
    final SessionModule module;

    SessionModuleHomeKeyListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
