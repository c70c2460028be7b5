/*
 * Forwards a favorite-artists update as a request to pop the artist screen, but only for a
 * fragment that was opened as a favorite artist.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that pops the artist contents when the favorite artists are updated for a favorite artist.
 */
class FavoriteArtistReceiver extends BroadcastReceiver {
    final ArtistContentsFragment fragment;

    FavoriteArtistReceiver(ArtistContentsFragment frag) {
        fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_artists") && fragment.isFavoriteArtist) {
            // The incoming Intent is renamed and re-sent, so its extras go along with the pop
            // request.
            intent.setAction("com.solrovia.playfi.qobuz.pop_artist_contents");
            fragment.getBroadcastManager().sendBroadcast(intent);
        }
    }
}
