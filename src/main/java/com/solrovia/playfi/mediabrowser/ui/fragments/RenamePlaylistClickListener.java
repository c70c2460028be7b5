/*
 * Handles confirmation of the rename dialog for the owner's playlist. It checks the permission,
 * refuses names the first check rejects, then asks the library to rename. A result of -1 reopens
 * the invalid-name dialog as not a duplicate, -2 reopens it as a duplicate, and any other value
 * updates the action bar title, is passed to onPlaylistRenamed and triggers a reload. It reads the
 * owner's playlist, library manager and log tag directly.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

/**
 * Handles the confirm click of the rename playlist dialog.
 */
class RenamePlaylistClickListener implements DialogInterface.OnClickListener {

    private final PlaylistSongsFragment owner;
    private final EditText nameInput;
    private final Activity activity;

    RenamePlaylistClickListener(PlaylistSongsFragment owner, EditText nameInput, Activity
            activity) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (!owner.getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        String newPlaylistName = nameInput.getText().toString();
        AppLog.verbose(owner.logTag, "renamePlaylistDialog - playlist name: \"" + newPlaylistName + "\"");

        // A name for which this check returns true is refused before the library is asked.
        if (org.apache.commons.lang3.StringUtils.isBlank(newPlaylistName)) {
            owner.showInvalidNameDialog(false);
        } else {
            // The id is read before renamePlaylist is called and handed to onPlaylistRenamed with
            // the result.
            long playlistId = owner.playlist.getId();
            // The int result carries the outcome: -1 and -2 are handled as errors below, and any
            // other value counts as success.
            int isDuplicate = owner.libraryManager.renamePlaylist(owner.playlist, newPlaylistName);

            if (isDuplicate == -1) {
                AppLog.verbose(owner.logTag, "renamePlaylistDialog - invalid name");
                owner.showInvalidNameDialog(false);
            } else if (isDuplicate == -2) {
                AppLog.verbose(owner.logTag, "renamePlaylistDialog - duplicate name");
                owner.showInvalidNameDialog(true);
            } else {
                AppLog.verbose(owner.logTag, "renamePlaylistDialog - valid!");

                // Show the new playlist name in the ActionBar title right away
                if (owner.playlist != null) {
                    if (activity instanceof AppCompatActivity) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                        if (appCompatActivity.getSupportActionBar() != null) {
                            // The title comes from the playlist object itself, so it shows the
                            // name it carries after renamePlaylist.
                            appCompatActivity.getSupportActionBar().setTitle(owner.playlist.getName());
                        }
                    }
                } else {
                    AppLog.error(owner.logTag, "mPlaylist == null !!!");
                }

                owner.onPlaylistRenamed(playlistId, isDuplicate);
                // Reloading after the callback refreshes the list for the renamed playlist.
                owner.reloadData();
            }
        }
    }
}
