/*
 * Positive-button handler for the single-speaker group warning: confirming calls the owner's
 * startLoader, the same step the done button takes directly for two or more speakers.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener implementation for GroupWarningDialog.
 */
class GroupWarningYesListener implements DialogInterface.OnClickListener {

    final SpotifyGroupSelectDeviceFragment owner;

    GroupWarningYesListener(SpotifyGroupSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.startLoader();
    }
}
