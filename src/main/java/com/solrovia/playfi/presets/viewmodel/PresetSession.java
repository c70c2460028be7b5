/*
 * Shared by the screens of the widget set-up: the preset that the user picked in the list.
 */
package com.solrovia.playfi.presets.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.preset.data.Preset;

public class PresetSession extends ViewModel {

    private final MutableLiveData<Preset> selectedPreset = new MutableLiveData<>();

    public void selectPreset(final Preset preset) {
        selectedPreset.setValue(preset);
    }
}
