/*
 * Routes local playlist broadcasts to one playlists tab by its playlistType2. A favorite-playlist
 * change reloads only a BOOKMARKED tab, and a playlist-track change reloads only a CREATED_BY_ME
 * tab. Each reload happens only while the player helper reports CreatedByMeAndBookmarkedFragment
 * as current.
 */
package com.solrovia.playfi.juke.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistType;

/**
 * Reloads a playlists tab when the bookmarked playlists or the tracks of a created playlist change.
 */
class PlaylistsChangeReceiver extends BroadcastReceiver {

    final PlaylistsTabFragment fragment;

    PlaylistsChangeReceiver(PlaylistsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();
        // Each tab with a view registers its own instance, so one broadcast reaches both tabs, and
        // the type check lets only the matching tab reload. For example, a favorite-playlist
        // broadcast reloads the Bookmarked tab and leaves Created By Me untouched.
        if (action.equals("com.solrovia.playfi.update_favorite_playlist")) {
            if (fragment.playlistType2 == PlaylistType.BOOKMARKED
                    && JukeSingleton
                    .getInstance()
                    .getPlayerHelper()
                    .isCurrentFragment("CreatedByMeAndBookmarkedFragment")) {
                fragment.playlistDataSet = null;
                fragment.reloadData();
            }
        } else if (action.equals("com.solrovia.playfi.juke.update_playlist_track_intent_action")) {
            if (fragment.playlistType2 == PlaylistType.CREATED_BY_ME
                    && JukeSingleton
                    .getInstance()
                    .getPlayerHelper()
                    .isCurrentFragment("CreatedByMeAndBookmarkedFragment")) {
                fragment.playlistDataSet = null;
                fragment.reloadData();
            }
        }
    }
}
