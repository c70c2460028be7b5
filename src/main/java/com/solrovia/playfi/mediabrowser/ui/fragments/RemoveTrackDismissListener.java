package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * The remove track dialog of a playlist's songs went away: it is no longer restored after a restart.
 */
class RemoveTrackDismissListener implements DialogInterface.OnDismissListener {

    private final PlaylistSongsFragment owner;

    RemoveTrackDismissListener(PlaylistSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed(dialog);
    }
}
