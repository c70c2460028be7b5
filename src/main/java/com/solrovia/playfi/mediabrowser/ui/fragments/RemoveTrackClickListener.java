package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;

/**
 * Confirms the remove-track dialog: the song at the position leaves the playlist.
 */
class RemoveTrackClickListener implements DialogInterface.OnClickListener {

    private final PlaylistSongsFragment owner;
    private final int position;

    RemoveTrackClickListener(PlaylistSongsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.removeFromPlaylist(position);
    }
}
