package com.solrovia.playfi.deezer.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.data.adapter.DataAdapter;

/**
 * {@link BroadcastReceiver} used to listen for updates related to favoriting / unfavoriting radio channels from within
 * {@link FavoriteRadiosFragment}.
 */

class FavoriteRadiosReceiver extends BroadcastReceiver {

    /**
     * The fragment is held so its data cache can be cleared and its view torn down.
     */
    final FavoriteRadiosFragment fragment;

    FavoriteRadiosReceiver(FavoriteRadiosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the favorite radios update action is acted on. It is also the only action the
        // registering filter adds.
        if (intent.getAction().equals("com.solrovia.playfi.deezer.update_favorite_radios")) {
            //clear the cached favorite radios so they are loaded again
            ((DataAdapter) fragment.viewModel).radioDataSet = null;
            fragment.onDestroyView();
        }
    }

}
