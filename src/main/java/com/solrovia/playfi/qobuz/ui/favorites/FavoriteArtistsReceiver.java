/*
 * When the favorite-artists update broadcast arrives, resets the FavoriteArtistsFragment that owns
 * this receiver by passing null to setArtistDataSet and then calling reloadData.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;

/**
 * Reloads the favorite artists list when the favorite artists update broadcast is received.
 */
class FavoriteArtistsReceiver extends BroadcastReceiver {
    /**
     * The fragment that registered this receiver and whose list it rebuilds.
     */
    final FavoriteArtistsFragment fragment;

    FavoriteArtistsReceiver(FavoriteArtistsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This requires the matching action and a registered fragment tag; whether a data set has
        // already loaded is not checked, unlike refresh.
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_artists") && QobuzFactory.getInstance().getFragmentRegistry().isRegistered(FavoriteArtistsFragment.FRAGMENT_TAG)) {
            fragment.setArtistDataSet((ArtistDataSet)null);
            fragment.reloadData();
        }
    }
}
