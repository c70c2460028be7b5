/*
 * On a click of a dialog button, turns critical listening on in the settings fragment and redraws
 * that fragment's list.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    
    private final HardwarePresetSettingFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    ConfirmClickListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The flag is set before the refresh, so the redrawn list shows the enabled state. The
        // button index is not checked, so any button wired here enables it.
        host.setCriticalListeningEnabled(true);
        host.refreshList();
    }
}
