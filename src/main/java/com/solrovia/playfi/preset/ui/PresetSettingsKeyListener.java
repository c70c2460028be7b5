package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for a PresetDialog dialog. Returning false for other keys leaves their default
 * handling in place.
 */
class PresetSettingsKeyListener implements DialogInterface.OnKeyListener {

    final PresetDialog fragment;

    PresetSettingsKeyListener(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key while the dialog is shown
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
