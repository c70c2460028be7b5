/*
 * Consumes non-repeated search key events in a dialog by returning true; all other key events
 * return false and reach normal handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionModuleDismissKeyListener implements DialogInterface.OnKeyListener {
    final SessionModule module;

    SessionModuleDismissKeyListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
