package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * Continue of the missing-speaker dialog: the pair is removed even though one of its speakers is missing. Starts the removal of the stereo pair marked for removal.
 */
class MissingSpeakerContinueListener implements DialogInterface.OnClickListener {

    final StereoSetupFragment owner;

    MissingSpeakerContinueListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.deleteDevice != null) {
            owner.loadDeviceStatus(owner.deleteDevice);
        }
    }
}
