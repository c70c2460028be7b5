/*
 * Key listener for the speaker-selection dialog that swallows the search key's initial press and
 * lets every other key, including repeated search presses, reach default handling.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PresetSearchKeyListener implements DialogInterface.OnKeyListener {
    final SpeakerSelectionFragment fragment;

    PresetSearchKeyListener(SpeakerSelectionFragment fragment) {
        this.fragment = fragment;
    }

    // Consumes the first press of the search key.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
