/*
 * Handles the dialog's OK button: in hardware-preset mode it writes the overrides into the
 * hardware preset and notifies its callback, otherwise it saves the regular preset, then dismisses
 * the dialog.
 */
package com.solrovia.playfi.preset.ui;

import android.view.View;

class VolumeOverrideClickListener implements View.OnClickListener
{
    final VolumeOverrideDialogFragment owner;

    VolumeOverrideClickListener(VolumeOverrideDialogFragment owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {   
        if(owner.hardwarePreset != null) {
            owner.saveHardwareVolumeOverrides();
            owner.hardwarePresetCallback.onHardwarePresetUpdated();
        }
        else {
            owner.savePresetVolumeOverrides();
        }

        owner.dismiss();
    }
}
