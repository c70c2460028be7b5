/*
 * Key handler for a settings-fragment dialog that swallows the search key and passes every other
 * key, back included, to the dialog.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConfirmKeyListener implements DialogInterface.OnKeyListener {
    
    private final HardwarePresetSettingFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    ConfirmKeyListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks the event as handled. Search events with repeat count 0, whether
        // key down or key up, are handled; repeats and every other key return false.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
