/*
 * Key handler for a settings-fragment dialog that consumes a search key press and leaves all other
 * keys to the dialog.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SendKeyListener implements DialogInterface.OnKeyListener {

    private final HardwarePresetSettingFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================

    SendKeyListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A search event with repeat count 0, key down or key up, returns true and is consumed. A
        // held search key's later repeats, and any other key, return false.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
