/*
 * Handles a mute-toggle button click for one device by sending the special status value through
 * the adapter's device listener rather than through the held settings callback.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class MuteToggleClickListener implements View.OnClickListener {
    final ModularListAdapter mAdapter;
    final DeviceSettingsStore mCallback;
    final PlayFiDevice2 mDevice;

    MuteToggleClickListener(ModularListAdapter adapter, DeviceSettingsStore callback, PlayFiDevice2 device) {
        mAdapter = adapter;
        mCallback = callback;
        mDevice = device;
    }

    @Override
    public void onClick(View view) {
        AppLog.d("temp3", "Mute Toggle clicked");
        // The held callback only gates the call; the value itself goes to the adapter's device
        // listener.
        if (mCallback != null) {
            //special volume value for a mute toggle
            mAdapter.deviceListener.setStatus(mDevice, 243);
        }
    }

}
