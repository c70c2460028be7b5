package com.solrovia.playfi.presets;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first {@link KeyEvent#KEYCODE_SEARCH} event for the save-preset dialog that has a cancel listener.
 */
final class PresetDialogKeyFilterWithCancel implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumeKeyDown = false;

        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            consumeKeyDown = true;
        }

        // Only the first search press is consumed; repeats and other keys fall through to default
        // handling.
        return consumeKeyDown;
    }

}
