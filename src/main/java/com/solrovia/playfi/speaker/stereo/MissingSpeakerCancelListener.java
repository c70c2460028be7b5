package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * The missing-speaker dialog was cancelled: the stereo pair is no longer marked for removal.
 */
class MissingSpeakerCancelListener implements DialogInterface.OnCancelListener {

    final StereoSetupFragment owner;

    MissingSpeakerCancelListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.deleteDevice = null;
    }
}
