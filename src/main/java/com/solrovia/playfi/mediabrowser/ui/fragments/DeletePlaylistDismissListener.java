package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * The delete playlist dialog of a playlist's songs went away: it is no longer restored after a restart.
 */
class DeletePlaylistDismissListener implements DialogInterface.OnDismissListener {

    private final PlaylistSongsFragment owner;

    DeletePlaylistDismissListener(PlaylistSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed(dialog);
    }
}
