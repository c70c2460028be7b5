package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * Confirms the remove-track dialog of the playlist editor: the track at the position leaves the
 * playlist.
 */
class ConfirmRemoveListener implements DialogInterface.OnClickListener {

    private final PlaylistEditFragment owner;
    private final int position;

    ConfirmRemoveListener(PlaylistEditFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.removeTrack(position);
    }
}
