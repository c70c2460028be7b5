/*
 * Starts a save on the owning PresetDialog when the dialog's button is pressed and the typed name
 * is not empty, then dismisses the dialog and clears the owner's stored name.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

class PresetNameClickListener implements DialogInterface.OnClickListener {
    final PresetDialog owner;
    final EditText nameInput;

    PresetNameClickListener(PresetDialog owner, EditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String presetName = nameInput.getText().toString();
        // An empty name does nothing, so the dialog stays open and nothing is saved.
        if (StringUtils.isNotEmpty(presetName)) {
            PresetDialog.SavePresetTask saveTask = owner.new SavePresetTask(0, presetName, true);
            saveTask.execute(new Void[0]);
            dialog.dismiss();
            owner.resetDialog();
            owner.presetName = "";
        }
    }
}
