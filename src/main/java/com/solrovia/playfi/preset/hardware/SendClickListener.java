/*
 * Saves the settings fragment's preset to the device when a dialog button is clicked.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class SendClickListener implements DialogInterface.OnClickListener {

    private final HardwarePresetSettingFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================

    SendClickListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // With no preset data loaded, the click does nothing. The button index is never checked,
        // so any button tied to this listener triggers the save.
        if (host.presetData != null) {
            host.savePresetToDevice();
        }
    }
}
