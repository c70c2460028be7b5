package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

/**
 * The user read the invalid-name message: the rename dialog of the same playlist opens again with
 * the name that was typed.
 */
class InvalidNameOkListener implements DialogInterface.OnClickListener {
    final PlaylistsFragment owner;
    final int position;

    InvalidNameOkListener(PlaylistsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showRenameDialog(position, owner.renameText);
    }
}
