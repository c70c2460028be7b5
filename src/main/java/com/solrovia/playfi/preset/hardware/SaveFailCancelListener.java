/*
 * Key handler for a dialog that consumes a search key press so the dialog never acts on it; all
 * other keys keep their normal effect.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SaveFailCancelListener implements DialogInterface.OnKeyListener {
    
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    SaveFailCancelListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only repeat count 0 matches, which covers both the down and up events of one press.
        // Held-key repeats have counts of 1 and above, return false, and pass on.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
