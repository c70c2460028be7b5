/*
 * Key handler for a wait dialog. It swallows the search key and lets every other key through to
 * the dialog.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {

    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================

    PleaseWaitKeyListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnKeyListener Implementation
    //==================================================================================================================
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Only search events with a repeat count of 0 match, so
        // the held-key repeats (count 1, 2, ...) and every other key, back included, return false
        // and reach the dialog's own handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
