/*
 * Click handler for a dialog button that does no work of its own. Pressing the button changes no
 * fragment or preset state. Any closing of the dialog comes from the dialog itself, not from this
 * listener, so other behaviour has to be added in onClick.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class UnsupportedServiceOkListener implements DialogInterface.OnClickListener {
    
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    UnsupportedServiceOkListener(HardwarePresetSelectFragment host) {
        // Stores the fragment reference and does nothing else.
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
