/*
 * OK handler for the grid's remove confirmation. When the fragment holds a preset to remove, it
 * passes that stored preset to PresetManager.removePreset; with none stored, the click does
 * nothing.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class RemovePresetClickListener implements DialogInterface.OnClickListener {

    final PresetGridFragment fragment;

    RemovePresetClickListener(PresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.removePreset != null) {
            fragment.presetManager.removePreset(fragment.removePreset);
            fragment.getItem(fragment.removePresetPosition);
            fragment.presetManager.removePreset(fragment.getCurrentPreset());
        }
    }
}
