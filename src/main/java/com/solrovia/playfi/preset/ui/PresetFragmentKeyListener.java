/*
 * Dialog key listener that consumes only the first press of the search key; it returns false for
 * repeats and for every other key, so those keep their default handling.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PresetFragmentKeyListener implements DialogInterface.OnKeyListener {

    final PresetDialog fragment;

    PresetFragmentKeyListener(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
