/*
 * Passes a click on a dialog button to the selection fragment, which prepares the transfer.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class OverwriteOkListener implements DialogInterface.OnClickListener {
    
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    OverwriteOkListener(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button wired to this listener starts the
        // preparation; the fragment does all of the actual work.
        host.prepareTransfer();
    }
}
