/*
 * Observes the live preset list. On each change it rebuilds the fragment's speaker list from the
 * controller's zone-0 devices in alphabetical order, then hands the new presets to the fragment.
 */
package com.solrovia.playfi.preset.ui;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.List;

class PresetListObserver implements Observer<List<Preset>> {

    final AbstractPresetFragment fragment;

    PresetListObserver(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<Preset> allPresets) {
        AppLog.log(fragment.logTag, "onChanged - All Presets: " + (allPresets != null ? allPresets.size() : null));
        // Cleared even when the controller returns null, which then leaves speakers empty.
        fragment.speakers.clear();
        List<PlayFiDevice2> speakerList = fragment.playFiController.getDevices(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        if (speakerList != null) {
            fragment.speakers.addAll(speakerList);
        }
        // A null preset list is logged as null and still passed through.
        fragment.replacePresets(allPresets);
    }
}
