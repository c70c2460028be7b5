package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Logs that a dialog of RenameGroupFragment was closed; the fragment keeps its dialog until it dismisses it itself.
 */
class FailureDialogListener implements DialogInterface.OnDismissListener {

    final RenameGroupFragment owner;

    FailureDialogListener(RenameGroupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.d("com.solrovia.playfi.spotify", "RenameGroupFragment - rename failed dialog dismissed");
    }
}
