package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

/**
 * The invalid-name message went away without its button: no dialog is restored after a restart.
 */
class InvalidNameDismissListener implements DialogInterface.OnDismissListener {
    final PlaylistsFragment owner;
    final int position;

    InvalidNameDismissListener(PlaylistsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed();
    }
}
