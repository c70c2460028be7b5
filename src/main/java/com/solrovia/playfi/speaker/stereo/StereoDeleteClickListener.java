package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * {@link DialogInterface.OnClickListener} implementation to handle delete requests.
 */
class StereoDeleteClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;
    final PlayFiDevice2 device;

    StereoDeleteClickListener(StereoSelectDeviceFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Deletes the owner's clickedDevice as read at click time, not the device given here.
            // A DeviceException is ignored, and selectDevice still runs with device.
            owner.stereoController.deleteDevice(owner.clickedDevice);
        } catch (PlayFiDevice2.DeviceException e) {
            // ignored
        }
        owner.selectDevice(device);
    }
}
