/*
 * Consumes a dialog's first hardware search key press by returning true for it. Any other key, or
 * a repeat of the search key, returns false so the dialog handles it normally.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyMonitor implements DialogInterface.OnKeyListener {

    final AbstractPresetFragment fragment;

    SearchKeyMonitor(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consume the first press of the search key
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
