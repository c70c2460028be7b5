/*
 * Clears MyPlaylistsFragment's playlist data and tears down its view when a favorite-playlist or
 * playlist-tracks update is broadcast while the favorite playlists screen is shown.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.ui.DeezerSingleton;

class FavoritePlaylistsReceiver extends BroadcastReceiver {

    final MyPlaylistsFragment owner;

    FavoritePlaylistsReceiver(MyPlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // TrackActions sends update_playlist_tracks after removing a track, so a removal also
        // reloads this list.
        if ((action.equals("com.solrovia.playfi.deezer.update_favorite_playlist") ||
             action.equals("com.solrovia.playfi.deezer.update_playlist_tracks")) &&
                DeezerSingleton.getInstance().getNavigator()
                        .isFragmentShown("FavoritePlaylistsFragment")) {
            owner.playlistData = null;
            owner.onDestroyView();
        }
    }
}
