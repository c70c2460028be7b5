/*
 * Deletes the owner's playlist from the local library and leaves the screen, since it would show a
 * playlist that no longer exists. Without the local media permission, nothing is deleted and the
 * screen stays.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import com.dish.playfi.R;

/**
 * Deletes the playlist and leaves the screen when clicked.
 */
class DeletePlaylistClickListener implements DialogInterface.OnClickListener {

    private final PlaylistSongsFragment owner;
    private final Activity activity;

    DeletePlaylistClickListener(PlaylistSongsFragment owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        owner.libraryManager.removePlaylist(owner.playlist);
        // Back is pressed only after the delete call returns, so the screen closes after the
        // library change.
        activity.onBackPressed();
    }
}
