/*
 * Handles the confirm button of the new-playlist name dialog for GooglePlayTrackOptions. If
 * org.apache.commons.lang3.StringUtils.a accepts the entered text, the name dialog is shown again with false and nothing
 * else happens. Otherwise the owner's selection dialog is dismissed and a CreatePlaylistTask is
 * started with the name.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solrovia.playfi.AppLog;

class CreatePlaylistClickListener implements DialogInterface.OnClickListener {
    final GooglePlayTrackOptions owner;
    final EditText nameInput;

    CreatePlaylistClickListener(GooglePlayTrackOptions owner, EditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        //Gets the user entered name from the input box.
        String playListName = nameInput.getText().toString();

        AppLog.verbose("temp3", "createNewPlaylistDialog - playlist name: \""+playListName+"\"");

        // Returns before touching the selection dialog, so it stays open while the name is asked
        // for again.
        if (org.apache.commons.lang3.StringUtils.isBlank(playListName)) {
            owner.showCreatePlaylistDialog(false);
            return;
        }

        //Dismiss the selection list
        owner.selectionDialog.dismiss();

        //Create the playlist in the background
        owner.createPlaylistTask = owner.new CreatePlaylistTask();
        owner.createPlaylistTask.execute(playListName);
    }
}
