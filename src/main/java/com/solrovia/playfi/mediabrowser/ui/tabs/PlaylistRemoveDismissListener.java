package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

/**
 * The delete dialog of the Playlists tab went away: no dialog is open any more, so none is
 * restored after a restart.
 */
class PlaylistRemoveDismissListener implements DialogInterface.OnDismissListener {
    final PlaylistsFragment owner;

    PlaylistRemoveDismissListener(PlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed();
    }
}
