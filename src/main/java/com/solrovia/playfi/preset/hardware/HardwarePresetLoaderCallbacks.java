/*
 * Loads the hardware preset list for one device and passes the result on by local broadcast.
 * onCreateLoader shows the fragment's progress dialog and builds a HardwarePresetInfoLoader from
 * the host activity, the device and the fragment's deviceIndex. onLoadFinished dismisses that
 * dialog, clears loaderInitialized, destroys loader 3010 and broadcasts an intent with the
 * fragment's device, preset, return tag, index, send mode and the loaded list. The fragment's
 * fields are read directly, so they must be set before the loader starts.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.m.presetinfo.loader.HardwarePresetInfoLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.ArrayList;

/**
 * LoaderCallbacks implementation for the Stereo Select loader.
 */
class HardwarePresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList<HardwarePresetData>> {
    final HardwarePresetStereoSelectFragment fragment;
    /**
     * Only used to build the loader and in the debug log; the broadcast takes
     * fragment.playFiDevice instead.
     */
    final PlayFiDevice2 device;

    /**
     * Default constructor.
     *
     * @param fragment the current HardwarePresetStereoSelectFragment object.
     * @param device PlayFiDevice obejct of the associated pending preset object.
     */
    HardwarePresetLoaderCallbacks(HardwarePresetStereoSelectFragment fragment, PlayFiDevice2 device) {
        this.fragment=fragment;
        this.device=device;
    }

    @Override
    public Loader<ArrayList<HardwarePresetData>> onCreateLoader(int id, Bundle args) {
        AppLog.logDebug(fragment.logTag, "onCreateLoader called - playFiDevice: " + device.getDisplayName());
        fragment.showProgressDialog();

        return new HardwarePresetInfoLoader(fragment.getHostActivity(), device, fragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<HardwarePresetData>> loader, ArrayList<HardwarePresetData> data) {
        AppLog.logDebug(fragment.logTag, "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        // Clearing the flag and destroying loader 3010 lets a later initLoader with that id create
        // a fresh loader rather than reuse this one and hand back its old result.
        fragment.loaderInitialized = false;
        fragment.getLoaderManager().destroyLoader(3010);

        Intent stereoSelectIntent = new Intent();
        stereoSelectIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");
        stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", fragment.playFiDevice);
        stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", fragment.presetData);
        stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag",
                "preset.ui.HardwarePresetStereoSelectFragment");
        stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", fragment.deviceIndex);
        stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", fragment.sendMode);
        Bundle bundle = new Bundle();
        // The whole list goes in as one Serializable extra, so every HardwarePresetData element
        // has to be serializable too.
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", data);
        stereoSelectIntent.putExtras(bundle);
        fragment.localBroadcastManager.sendBroadcast(stereoSelectIntent);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HardwarePresetData>> loader) {
        // No reference to the data is kept here, so a reset has nothing to release.
        AppLog.logDebug(fragment.logTag, "onLoaderReset called");
    }
}
