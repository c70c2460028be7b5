/*
 * Dialog key handler that swallows the first press of the search key and, on the first press of
 * back, returns the owner to the module fragment.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *  Implements a {@link DialogInterface.OnKeyListener} so that we can handle back key events.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final StereoSelectDeviceFragment owner;

    BackKeyListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only a repeat count of 0 acts, so a held key fires once; back still returns false, so
        // the dialog goes on to handle it as usual.
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            owner.popToModuleFragment();
        }
        return false;
    }
}
