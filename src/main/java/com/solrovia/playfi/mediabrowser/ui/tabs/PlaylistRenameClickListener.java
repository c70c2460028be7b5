/*
 * Applies a name typed into a dialog's text field to a playlist, after the same local media
 * permission gate the tabs use. Blank input, and the manager's -1 and -2 results, each open an
 * invalid-name dialog with a matching reason and the row position. Any other result is taken as
 * the playlist's new id, passed with the old id to updateLocalMediaGenre, and followed by a
 * reload.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.library.Playlist2;

class PlaylistRenameClickListener implements DialogInterface.OnClickListener {

    final PlaylistsFragment owner;
    final EditText nameField;
    final int position;
    final Playlist2 playlist;

    PlaylistRenameClickListener(
            PlaylistsFragment owner,
            EditText nameField,
            int position,
            Playlist2 playlist
      ) {
        this.owner = owner;
        this.nameField = nameField;
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.getPermissionHelper().hasPermissions()) {
            if (owner.menuVisible && owner.getPermissionHelper().requestPermissions(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // Permission check passed; continue
            }
            else {
                return;
            }
        }

        String name = nameField.getText().toString();

        AppLog.info("temp3", "renamePlaylistDialog - playlist name: \"" + name + "\"");

        // isBlank treats null, empty and whitespace-only text alike, so a name of three spaces is
        // rejected without calling the manager.
        if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
            owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.BLANK, position);
        } else {
            // Captured before renaming because renamePlaylist returns the id the playlist has
            // afterwards.
            long oldPlaylistId = playlist.getId();

            int playlistId = owner.playlistManager.renamePlaylist(playlist, name);

            if (playlistId == -1) {
                AppLog.info(owner.logTag, "renamePlaylistDialog - invalid name");
                owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.INVALID, position);
            } else if (playlistId == -2) {
                AppLog.info(owner.logTag, "renamePlaylistDialog - duplicate name");
                owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.DUPLICATE, position);
            } else {
                AppLog.info(owner.logTag, "renamePlaylistDialog - valid!");
                owner.updateLocalMediaGenre(oldPlaylistId, playlistId);
                owner.reloadItems();
            }
        }
    }
}
