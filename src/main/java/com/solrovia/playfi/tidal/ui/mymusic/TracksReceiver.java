/*
 * Reloads the favorite tracks of MyMusicTracksFragment from the first page when the fragment announces that one of
 * them was removed.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TracksReceiver extends BroadcastReceiver {
    final MyMusicTracksFragment owner;

    TracksReceiver(MyMusicTracksFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.tidal.my_music_track_removed".equals(intent.getAction())) {
            owner.setTrackResultSet(null);
            owner.loadFirstPage();
        }
    }
}
