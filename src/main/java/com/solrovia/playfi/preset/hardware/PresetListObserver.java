/*
 * Copies each update of the observed preset list into the selection fragment, then has the
 * fragment redraw its list.
 */
package com.solrovia.playfi.preset.hardware;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;

import java.util.List;

class PresetListObserver implements Observer<List<HardwarePresetData>> {

    /**
     * Fragment whose presetList field this observer overwrites on each non-null update.
     */
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================

    PresetListObserver(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // Observer Implementation
    //==================================================================================================================
    
    @Override
    public void onChanged(List<HardwarePresetData> hardwarePresetDatas) {
        // A null update keeps the previous list, so the refresh below redraws the old data rather
        // than clearing it.
        if (hardwarePresetDatas != null) {
            AppLog.log(host.TAG, "preset = " + hardwarePresetDatas.toString());
            host.presetList = hardwarePresetDatas;
        }
        
        // The refresh runs on every change, a null update included, and only after the list field
        // has been updated.
        host.refreshListItems();
    }
    
}
