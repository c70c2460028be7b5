/*
 * When the favorite-albums update broadcast arrives, resets the FavoriteAlbumsFragment that
 * registered this receiver by passing null to setAlbumDataSet and then calling reloadData.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;

/**
 * Reloads the favorite albums list when the favorite albums update broadcast is received.
 */
class FavoriteAlbumsReceiver extends BroadcastReceiver {
    /**
     * The fragment that registered this receiver and whose list it reloads.
     */
    final FavoriteAlbumsFragment fragment;

    FavoriteAlbumsReceiver(FavoriteAlbumsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This acts only on the update action while the fragment's tag is registered; unlike
        // refresh, it does not first require a loaded data set.
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_albums") && QobuzFactory.getInstance().getFragmentRegistry().isRegistered(FavoriteAlbumsFragment.FRAGMENT_TAG)) {
            fragment.setAlbumDataSet((AlbumDataSet)null);
            fragment.reloadData();
        }
    }
}
