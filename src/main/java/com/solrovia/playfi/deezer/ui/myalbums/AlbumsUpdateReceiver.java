/*
 * Listens for the favorite-albums update broadcast and, while the favorite albums screen is shown,
 * clears the fragment's album data and tears down its view so the list reloads.
 */
package com.solrovia.playfi.deezer.ui.myalbums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;

class AlbumsUpdateReceiver extends BroadcastReceiver {

    final FavoriteAlbumsFragment fragment;

    AlbumsUpdateReceiver(FavoriteAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both conditions must hold; a broadcast that arrives while the screen is hidden is
        // ignored and the cached data stays in place.
        if (action.equals("com.solrovia.playfi.deezer.update_favorite_albums")
                && DeezerSingleton.getInstance().getNavigator()
                .isFragmentShown("FavoriteAlbumsFragment")) {
            ((DataAdapter) fragment.viewModel).albumDataSet = null;
            fragment.onDestroyView();
        }
    }
}
