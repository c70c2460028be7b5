package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * The rename dialog of a playlist's songs went away: it is no longer restored after a restart.
 */
class RenamePlaylistDismissListener implements DialogInterface.OnDismissListener {

    private final PlaylistSongsFragment owner;

    RenamePlaylistDismissListener(PlaylistSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed(dialog);
    }
}
