package com.solrovia.playfi.deezer.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.data.adapter.DataAdapter;

/**
 * BroadcastReceiver used by {@link FavoriteArtistsFragment} to listen and take action when the user has favorited /
 * unfavorited an artist.
 */

class FavoriteArtistsReceiver extends BroadcastReceiver {

    /**
     * The fragment is held so its data cache can be cleared and its view torn down.
     */
    final FavoriteArtistsFragment fragment;

    FavoriteArtistsReceiver(FavoriteArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent filter registers only this action, so other intents reach this receiver only
        // if sent to it directly.
        if (intent.getAction().equals("com.solrovia.playfi.deezer.update_favorite_artists")) {
            //clear the cached favorite artists so they are loaded again
            ((DataAdapter) fragment.viewModel).artistDataSet = null;
            // The cache is nulled before the view goes, so the next view build cannot reuse the
            // old favorites list.
            fragment.onDestroyView();
        }
    }
}
