/*
 * Loader callbacks for HardwarePresetFragment that fetch one device's hardware presets. Creating
 * the loader shows the fragment's progress dialog. Finishing hides the dialog, clears the
 * pending-load flag, destroys the loader and broadcasts the preset list together with the
 * fragment's preset, send mode and return tag.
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
 * The device-specific presets loader listener for {@link HardwarePresetFragment}.
 * <p/>
 * This listener will load device presets and deliver them via a local broadcast, fetchable by the caller.
 */
class HardwarePresetLoaderCallbacks2 implements LoaderManager.LoaderCallbacks<ArrayList<HardwarePresetData>> {

    final HardwarePresetFragment fragment;
    /**
     * Device whose presets are loaded and which is sent back with the result.
     */
    final PlayFiDevice2 device;

    HardwarePresetLoaderCallbacks2(HardwarePresetFragment fragment, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public Loader<ArrayList<HardwarePresetData>> onCreateLoader(int id, Bundle args) {
        AppLog.debug(fragment.TAG, "onCreateLoader called - playFiDevice: " + device.getName());
        fragment.showProgressDialog();
        return new HardwarePresetInfoLoader(fragment.getActivity(), device, -1);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<HardwarePresetData>> loader, ArrayList<HardwarePresetData> data) {

        AppLog.debug(fragment.TAG, "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        // Cleared so a later rotation does not restart a load that has already finished.
        fragment.loaderInitialized = false;

        // Destroying id 3010 makes the next loadPresets create a new loader instead of reusing
        // this finished one.
        fragment.getLoaderManager().destroyLoader(3010);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");

        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
        // Pass down the preset data
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", fragment.presetData);
        // Pass down the return tag from the previous page
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", fragment.sendMode);
        // Pass the acquired list of presets
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the receiver can read the list back from the extras under
        // the same key.
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", data);
        intent.putExtras(bundle);

        fragment.localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HardwarePresetData>> loader) {
        // Only logs; the delivered list was already handed off in the broadcast.
        AppLog.debug(fragment.TAG, "onLoaderReset called");
    }
}
