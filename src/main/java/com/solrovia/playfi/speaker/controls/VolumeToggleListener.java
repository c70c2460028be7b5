/*
 * On click, toggles a device between status 255 and its default status, reading and writing both
 * through the settings store.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.View;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class VolumeToggleListener implements View.OnClickListener {

    final ModularListAdapter mAdapter;
    final DeviceSettingsStore mCallback;
    final PlayFiDevice2 mDevice;

    VolumeToggleListener(ModularListAdapter adapter, DeviceSettingsStore callback, PlayFiDevice2 device) {
        mAdapter = adapter;
        mCallback = callback;
        mDevice = device;
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            // For example, a current status of 255 becomes the device's default status, and any
            // other value, such as 40, becomes 255.
            if (mCallback.getStatus(mDevice) == 255) {
                int last = mCallback.getDefaultStatus(mDevice);
                mCallback.setStatus(mDevice, last);
            } else {
                mCallback.setStatus(mDevice, 255);
            }
        }
    }
}
