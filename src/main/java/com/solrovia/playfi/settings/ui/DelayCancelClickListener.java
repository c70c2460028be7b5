package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Cancel of the audio sync dialog: closes the dialog and sends no delay to the speaker.
 */
class DelayCancelClickListener implements DialogInterface.OnClickListener {
    final DSPDelayFragment fragment;

    DelayCancelClickListener(DSPDelayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLog.debug(fragment.logTag, "audio sync dialog cancelled");
        dialog.dismiss();
    }
}
