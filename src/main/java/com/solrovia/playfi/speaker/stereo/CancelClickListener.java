/*
 * Dialog button handler that leaves through the owner's popToModuleFragment, whichever button it
 * is attached to.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} implementation to handle cancel requests.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;

    CancelClickListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not read.
        owner.popToModuleFragment();
    }
}
