/*
 * Reloads the favorite artists of MyMusicArtistsFragment from the first page when the fragment announces that one of
 * them was removed.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ArtistsReceiver extends BroadcastReceiver {
    final MyMusicArtistsFragment owner;

    ArtistsReceiver(MyMusicArtistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.tidal.my_music_artist_removed".equals(intent.getAction())) {
            owner.setResultSet(null);
            owner.loadFirstPage();
        }
    }
}
