/*
 * Save-button handler for RepeatModeDialogFragment. It stores the chosen repeat mode either in the
 * hardware preset data, then notifies that data's callback, or in the repository, and afterwards
 * calls the dialog's Wa.
 */
package com.solrovia.playfi.preset.ui;

import android.view.View;

import com.solrovia.playfi.sdk.controller.RepeatMode;

class SaveClickListener implements View.OnClickListener {
    final RepeatModeDialogFragment dialog;

    SaveClickListener(RepeatModeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.hardwarePresetData != null) {
            dialog.hardwarePresetData.setRepeatMode(dialog.getRepeatModeIndex());
            // Saving a repeat mode also resets a shuffle mode of 1 to 0.
            if (dialog.hardwarePresetData.getShuffleMode() == 1) {
                dialog.hardwarePresetData.setShuffleMode(0);
            }
            dialog.hardwarePresetCallback.onPresetChanged();
        } else {
            dialog.presetRepository.setRepeatMode(dialog.presetId, dialog.repeatMode);
            if (dialog.repeatMode == RepeatMode.REPEAT_ONE) {
                // Choosing REPEAT_ONE also makes the preset visible again.
                dialog.presetRepository.setPresetHidden(dialog.presetId, false);
            }
        }
        dialog.dismiss();
    }
}
