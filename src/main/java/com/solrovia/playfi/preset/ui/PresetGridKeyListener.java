package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the remove-preset confirmation. Repeated search presses and all other keys pass
 * through.
 */
class PresetGridKeyListener implements DialogInterface.OnKeyListener {

    final PresetGridFragment fragment;

    PresetGridKeyListener(PresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key while the dialog is shown
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
