/*
 * Reloads the favorite albums of MyMusicAlbumsFragment from the first page when the fragment announces that one of
 * them was removed.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlbumsReceiver extends BroadcastReceiver {
    final MyMusicAlbumsFragment owner;

    AlbumsReceiver(MyMusicAlbumsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.tidal.my_music_album_removed".equals(intent.getAction())) {
            owner.setAlbumResultSet(null);
            owner.loadFirstPage();
        }
    }
}
