/*
 * Turns playlist-change broadcasts into updates of a UserPlaylistsFragment's cached playlist list.
 * onReceive first maps the intent action to a small code and then acts on that code. A rename
 * edits the names of the matching cached playlists in place and rebuilds the rows. Delete,
 * unsubscribe, add-to-playlist and track-update results instead drop the cache and call reload.
 * The cache lives in the fragment's view model and is reached through getUserPlaylists and
 * setUserPlaylists, and the rename path runs only while the navigator has PlaylistsFragment marked
 * for refresh.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;

class PlaylistActionReceiver extends BroadcastReceiver {
    /**
     * Fragment whose cache and rows this receiver edits; the fragment builds this receiver in its
     * createContentView.
     */
    final UserPlaylistsFragment fragment;

    PlaylistActionReceiver(UserPlaylistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = -1;                        // actions not listed below only reset and reload the list
        // Mapping the action string to an int first lets the second switch send the four reload
        // actions to one shared branch.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.qobuz.rename_playlist_success":
                action = 0;
                break;
            case "com.solrovia.playfi.qobuz.delete_playlist_success":
                action = 1;
                break;
            case "com.solrovia.playfi.qobuz.unsubscribe_playlist_success":
                action = 2;
                break;
            case "com.solrovia.playfi.qobuz.add_to_playlist_success":
                action = 3;
                break;
            case "com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action":
                action = 4;
                break;
        }
        switch (action) {
            case 0:
                // renamed playlist
                if (QobuzFactory.getInstance().getNavigator().needsRefresh("PlaylistsFragment")) {
                    //update the title in local cache of the playlist
                    Playlist renamedPlaylist = (Playlist) intent.getSerializableExtra("com.solrovia.playfi.qobuz.extra.playlist");
                    // The extra is cast and dereferenced without a null check, so a rename
                    // broadcast must carry the renamed Playlist.
                    String renamedPlaylistName = renamedPlaylist.getName();
                    String renamedPlaylistID = String.valueOf(renamedPlaylist.getID());

                    if (fragment.getUserPlaylists() != null && fragment.getUserPlaylists().getPlaylistDataSet() != null) {
                        Playlist[] userPlaylists = fragment.getUserPlaylists().getPlaylistDataSet().getItems();
                        for (Playlist playlist : userPlaylists) {
                            // Every cached entry whose ID string equals the renamed one, ignoring
                            // case, takes the new name; for example, a broadcast for playlist 42
                            // named "Road Trip" renames each cached entry whose ID is "42".
                            if (String.valueOf(playlist.getID()).equalsIgnoreCase(renamedPlaylistID)) {
                                playlist.setName(renamedPlaylistName);
                            }
                        }
                        // The edited array is written back into the data set. getListDataSet then
                        // rebuilds the rows from the same UserPlaylists, and a fresh ArrayList
                        // copy is handed to setListItems.
                        fragment.getUserPlaylists().getPlaylistDataSet().setItems(userPlaylists);

                        ArrayList<ListItem> listItems = new ArrayList<>(fragment.getListDataSet(fragment.getUserPlaylists()));
                        fragment.setListItems(listItems);
                    }

                }
                // A rename breaks here and never reaches the reload below, so the list is patched
                // without a new load.
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // reset the cached playlists and reload the list
                if (QobuzFactory.getInstance().getNavigator().needsRefresh("PlaylistsFragment")) {
                    fragment.setUserPlaylists(null);
                    fragment.reload();
                }
                // falls through: the list is reset and reloaded in every case

            default:
                fragment.setUserPlaylists(null);
                fragment.reload();
                break;
        }
    }
}
