/*
 * Dialog button handler that confirms a removal by passing the device it was built with to the
 * owner's navigateNext, for any button it is attached to.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * {@link DialogInterface.OnClickListener} implementation that confirms the removal of a device.
 */
class ConfirmRemoveClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;
    final PlayFiDevice2 device;

    ConfirmRemoveClickListener(StereoSelectDeviceFragment owner, PlayFiDevice2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.navigateNext(device);
    }
}
