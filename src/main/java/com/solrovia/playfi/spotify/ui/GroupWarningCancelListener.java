package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Logs that a dialog of SpotifyGroupSelectDeviceFragment was closed; the fragment keeps its dialog until it dismisses it itself.
 */
class GroupWarningCancelListener implements DialogInterface.OnCancelListener {

    final SpotifyGroupSelectDeviceFragment owner;

    GroupWarningCancelListener(SpotifyGroupSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.d("com.solrovia.playfi.spotify", "SpotifyGroupSelectDeviceFragment - group warning dialog cancelled");
    }
}
