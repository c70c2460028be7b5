/*
 * Undoes a critical-listening selection from a dialog click. The settings fragment's flag is
 * turned off, the given check box is unticked, and the fragment's list is redrawn.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class UncheckClickListener implements DialogInterface.OnClickListener {
    
    private final HardwarePresetSettingFragment host;
    /**
     * Check box to untick; it may be null, in which case only the flag and the list change.
     */
    private final CompoundButton                checkBox;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    UncheckClickListener(HardwarePresetSettingFragment host, CompoundButton checkBox) {
        this.host = host;
        this.checkBox = checkBox;
    }

    //==================================================================================================================
    // DialogInterface.OnClickListener Implementation
    //==================================================================================================================
    
    @Override
    public void onClick(DialogInterface dialog, int i) {
        host.setCriticalListeningEnabled(false);
        // The null check lets this listener be built without a check box.
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
        // The refresh comes last, so the list sees both the cleared flag and the unticked box.
        host.refreshList();
    }
}
