/*
 * Reacts to favorite broadcasts for an ArtistAlbumsFragment. It acts only on album-favorite
 * updates, only when the fragment shows favorites, and only when the player helper returns true.
 * With one album left it rebroadcasts a pop; otherwise it clears the data and reloads.
 */
package com.solrovia.playfi.juke.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;

class AlbumsFavoriteReceiver extends BroadcastReceiver {

    final ArtistAlbumsFragment fragment;

    AlbumsFavoriteReceiver(ArtistAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Track and playlist favorite actions are also registered, but they fail this test and do
        // nothing.
        if (fragment.isFavorite && action.equals("com.solrovia.playfi.update_favorite_albums") && JukeSingleton.getInstance().getPlayerHelper().onIncrementalLoadCanceled("ArtistAlbumsFragment")) {
            if (fragment.albumData != null && fragment.albumData.getAlbums() != null && fragment.albumData.getAlbums().length == 1) {
                // list was updated and now has zero elements, so just pop this fragment
                intent.setAction("com.solrovia.playfi.pop_artist_album");
                fragment.getBroadcastManager().sendBroadcast(intent);
            } else if (fragment.albumData != null) {
                fragment.albumData = null;
                fragment.reload();
            }
        }
    }
}
