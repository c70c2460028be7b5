/*
 * Observes the preset shown by PresetDialog. On each non-null change it replaces the dialog's
 * preset, rebuilds its rows and pushes a widget update; null values are ignored.
 */
package com.solrovia.playfi.preset.ui;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;

class PresetChangedObserver implements Observer<Preset> {

    final PresetDialog fragment;

    PresetChangedObserver(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Preset preset) {
        if (preset != null) {
            AppLog.info(fragment.logTag, "onChanged preset: " + preset);
            fragment.mPreset = preset;
            // Rebuild the rows from the changed preset
            fragment.refreshItems();
            // Refresh preset widgets
            PresetDialog.sendWidgetUpdate(fragment.getActivity().getApplicationContext());
        }
    }
}
