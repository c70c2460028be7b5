package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Told when the audio sync dialog closes, whichever button closed it.
 */
class DelayDialogDismissListener implements DialogInterface.OnDismissListener {
    final DSPDelayFragment fragment;

    DelayDialogDismissListener(DSPDelayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.debug(fragment.logTag, "audio sync dialog closed");
    }
}
