package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Logs that a dialog of SpotifyGroupSelectDeviceFragment was closed; the fragment keeps its dialog until it dismisses it itself.
 */
class OperationFailedCancelListener implements DialogInterface.OnCancelListener {

    final SpotifyGroupSelectDeviceFragment owner;

    OperationFailedCancelListener(SpotifyGroupSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.d("com.solrovia.playfi.spotify", "SpotifyGroupSelectDeviceFragment - operation failed dialog cancelled");
    }
}
