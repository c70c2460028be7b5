package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * The remove-stereo-pair dialog was cancelled: the stereo pair is no longer marked for removal.
 */
class RemovePairCancelListener implements DialogInterface.OnCancelListener {

    final StereoSetupFragment owner;

    RemovePairCancelListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.deleteDevice = null;
    }
}
