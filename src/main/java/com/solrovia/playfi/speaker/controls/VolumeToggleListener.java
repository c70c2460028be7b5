package com.solrovia.playfi.speaker.controls;

import android.view.View;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class VolumeToggleListener implements View.OnClickListener {

    final SpeakerAdapter mAdapter;
    final VolumeCallback mCallback;
    final PlayFiDevice2 mDevice;

    VolumeToggleListener(SpeakerAdapter adapter, VolumeCallback callback, PlayFiDevice2 device) {
        mAdapter = adapter;
        mCallback = callback;
        mDevice = device;
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            // Toggles between 255 and the saved volume. Nothing is sent when there is no callback.
            if (mCallback.getVolume(mDevice) == 255) {
                int last = mCallback.getSavedVolume(mDevice);
                mCallback.setVolume(mDevice, last);
            } else {
                mCallback.setVolume(mDevice, 255);
            }
        }
    }
}
