/*
 * Key handler for a dialog that stops the search key from reaching the dialog, while back and
 * every other key behave normally.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OverwriteCancelListener implements DialogInterface.OnKeyListener {
    
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    OverwriteCancelListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True means consumed. A first search press (repeat count 0, on both key down and key up)
        // is swallowed; a repeated search event or any other key code returns false.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
