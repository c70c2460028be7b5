package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * OK of the remove-stereo-pair dialog. Starts the removal of the stereo pair marked for removal.
 */
class RemovePairOkListener implements DialogInterface.OnClickListener {

    final StereoSetupFragment owner;

    RemovePairOkListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.deleteDevice != null) {
            owner.loadDeviceStatus(owner.deleteDevice);
        }
    }
}
