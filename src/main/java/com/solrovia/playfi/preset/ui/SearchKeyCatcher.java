/*
 * Key listener for a dialog that swallows the search key's first press, where the repeat count is
 * zero. Every other key, and held-down repeats, go on to normal handling.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyCatcher implements DialogInterface.OnKeyListener {

    final AbstractPresetFragment fragment;

    SearchKeyCatcher(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consume the first press of the search key
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
