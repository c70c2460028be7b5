/*
 * Dialog key listener that consumes the first press of the search key so the dialog does not act
 * on it.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final ZoneModule controller;

    SearchKeyListener(ZoneModule controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Repeated presses and other keys return false, leaving them to default dialog handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
