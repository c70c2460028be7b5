package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

/**
 * The rename dialog of the Playlists tab went away: the typed name is dropped and no dialog is
 * restored after a restart.
 */
class PlaylistRenameDismissListener implements DialogInterface.OnDismissListener {
    final PlaylistsFragment owner;

    PlaylistRenameDismissListener(PlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.renameText = null;
        owner.onDialogDismissed();
    }
}
