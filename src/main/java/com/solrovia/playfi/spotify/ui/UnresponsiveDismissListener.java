package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * Logs that a dialog of SpotifyGroupFragment was closed; the fragment keeps its dialog until it dismisses it itself.
 */
class UnresponsiveDismissListener implements DialogInterface.OnDismissListener {

    final SpotifyGroupFragment owner;

    UnresponsiveDismissListener(SpotifyGroupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.d("com.solrovia.playfi.spotify", "SpotifyGroupFragment - unresponsive device dialog dismissed");
    }
}
