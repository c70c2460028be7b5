/*
 * Handles a dialog button for one playlist: after the local media permission gate, it removes that
 * playlist through the owner's playlistManager and reloads the list. The button index is ignored,
 * and a hidden owner or a refused permission request leaves the playlist in place.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

import com.dish.playfi.R;
import com.solrovia.playfi.media.library.Playlist2;

class PlaylistAddClickListener implements DialogInterface.OnClickListener {

    final PlaylistsFragment owner;
    final Playlist2 playlist;

    PlaylistAddClickListener(PlaylistsFragment owner, Playlist2 playlist) {
        this.owner = owner;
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

        owner.playlistManager.removePlaylist(playlist);
        owner.reloadItems();
    }
}
