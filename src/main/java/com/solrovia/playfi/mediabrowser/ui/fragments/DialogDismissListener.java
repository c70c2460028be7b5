package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * The remove-track dialog of the playlist editor went away: it is no longer restored after a
 * restart.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final PlaylistEditFragment owner;

    DialogDismissListener(PlaylistEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed(dialog);
    }
}
