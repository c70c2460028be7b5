package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for a PresetDialog dialog. Other keys and repeated search presses return false and
 * are handled normally.
 */
class PresetDeleteKeyListener implements DialogInterface.OnKeyListener {

    final PresetDialog fragment;

    PresetDeleteKeyListener(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key while the dialog is shown
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
