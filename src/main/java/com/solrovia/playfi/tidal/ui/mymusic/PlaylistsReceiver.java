/*
 * Keeps the playlists tab in step with the playlist changes announced by the broadcasts that
 * MyMusicPlaylistsFragment registers it for. Edits to the user's own playlists are handled only
 * when the library manager has a pending update for the OWN list and the fragment is showing OWN.
 * A deletion is applied to the held list in place; every other edit refetches from the first page.
 * The fragment's own removal broadcast triggers a refetch only while FAVORITES is shown.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.tidal.ui.MyMusicTab;
import com.solrovia.playfi.tidal.ui.TidalManager;

import java.util.ArrayList;

/**
 * This class extends the {@link BroadcastReceiver}
 * <p>
 * This broadcast receiver waits for a playlist update. When it receives a broadcast,
 * this class updates the playlist displayed.
 */
class PlaylistsReceiver extends BroadcastReceiver {
    /**
     * The fragment whose result set and list this receiver updates; the receiver reads the
     * fragment's package-private selection field directly.
     */
    final MyMusicPlaylistsFragment owner;

    PlaylistsReceiver(MyMusicPlaylistsFragment fragment) {
        super();

        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // If one of these five actions arrives without a pending OWN update, control falls to the
        // else-if below, which does not match it, so the broadcast is ignored.
        if ((action.equals("com.solrovia.playfi.tidal.add_to_playlist_success")
                || action.equals("com.solrovia.playfi.tidal.rename_playlist_success")
                || action.equals("com.solrovia.playfi.tidal.playlist_not_found")
                || action.equals("com.solrovia.playfi.tidal.delete_playlist_success")
                || action.equals("com.solrovia.playfi.tidal.delete_playlist_track_success"))
                && (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicPlaylistsFragment",
                    MyMusicTab.OWN.toString()))) {
            if (owner.selection == MyMusicTab.OWN) {
                switch (action) {
                    case "com.solrovia.playfi.tidal.delete_playlist_success":
                        if (owner.getPlaylistResultSet() != null) {
                            // One slot shorter than the current list, so it fits when exactly one
                            // playlist matches the deleted uuid: five playlists with one match
                            // leave four.
                            Playlist newPlaylists[] = new Playlist[owner.getPlaylistResultSet ().getPlaylists ().length - 1];

                            // Loop through internal playlists, add them to temp playlist array if different
                            int j = 0;
                            for (Playlist playlist : owner.getPlaylistResultSet ().getPlaylists ()) {
                                // Uuids are compared case-insensitively against the uuid extra
                                // carried by the delete broadcast.
                                if (!playlist.getUuid ().equalsIgnoreCase (
                                        intent.getStringExtra ("com.solrovia.playfi.tidal.extra.playlist_uuid"))) {
                                    newPlaylists[j] = playlist;
                                    j++;
                                }
                            }

                            owner.getPlaylistResultSet ().setPlaylists (newPlaylists);
                            // Redisplays from the trimmed result set without calling
                            // loadFirstPage.
                            ArrayList items = new ArrayList<>(owner.getItems2 (owner.getPlaylistResultSet ()));
                            owner.setItems (items);
                        }

                        break;
                    default:
                        // Additions, renames, track deletions and not-found notices clear the set
                        // and reload from the first page.
                        owner.setPlaylistResultSet(null);
                        owner.loadFirstPage();
                        break;
                }
            }
        }
        else if (action.equals("com.solrovia.playfi.tidal.my_music_playlist_removed")) {
            if (owner.selection == MyMusicTab.FAVORITES) {
                owner.setPlaylistResultSet(null);
                owner.loadFirstPage();
            }
        }
    }
}
