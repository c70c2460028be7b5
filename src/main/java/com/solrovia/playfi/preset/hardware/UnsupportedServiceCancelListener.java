/*
 * Key handler for a dialog that consumes the search key and leaves all other keys, including back,
 * to the dialog.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UnsupportedServiceCancelListener implements DialogInterface.OnKeyListener {
    
    
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    UnsupportedServiceCancelListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The event action is not checked, so the down and up events of a single search press both
        // have repeat count 0 and are both consumed. Auto-repeats while the key is held return
        // false and pass on.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
