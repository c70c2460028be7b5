/*
 * Any button on the dialog sends the user back to the rename dialog; which button was pressed is
 * ignored.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * Listens for button clicks on a playlist dialog.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

    private final PlaylistSongsFragment owner;

    DialogCancelListener(PlaylistSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showRenameDialog();
    }
}
