/*
 * Positive-button handler for the preset dialog: it deletes the dialog's current preset through
 * PresetSettingsViewModel, then broadcasts how to leave the screen. If the dialog was opened from
 * a widget, the broadcast asks to pop back to the stored tag and carries the deleted preset.
 * Otherwise it asks for the current fragment to be finished.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.presets.viewmodel.PresetSettingsViewModel;

class PresetSelectClickListener implements DialogInterface.OnClickListener {

    final PresetDialog fragment;

    PresetSelectClickListener(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // With no preset, nothing is deleted and no broadcast is sent.
        if (fragment.mPreset != null) {
            // Delete the preset
            ((PresetSettingsViewModel) fragment.viewModel).deletePreset(fragment.mPreset);
            // Finish this fragment
            if (fragment.mFromWidget) {
                // Place preset object in intent
                Intent intent = new Intent();
                // The tag and preset travel as extras, so the receiver needs no reference to this
                // dialog.
                intent.setAction("com.solrovia.playfi.appwiget.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.appwiget.pop_tag_arg", fragment.mPopTag);
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", fragment.mPreset);
                fragment.getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
                fragment.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
