package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * The "works with Alexa" rename notice was closed: the rename is done, so the screen goes back to
 * where it was opened from.
 */
class AlexaDialogListener implements DialogInterface.OnDismissListener {

    final StereoNameFragment fragment;

    AlexaDialogListener(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.isAdded()) {
            fragment.proceedToPreviousScreen2();
        }
    }
}
