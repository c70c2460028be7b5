/*
 * When the favorite-tracks update broadcast arrives, makes the FavoriteTracksFragment that
 * registered this receiver drop its tracks and reload.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

class FavoriteTracksReceiver extends BroadcastReceiver {
    /**
     * The fragment that created this receiver and whose list is reloaded.
     */
    final FavoriteTracksFragment fragment;

    FavoriteTracksReceiver(FavoriteTracksFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This reacts only to the update action while the fragment's tag is registered; it does
        // not check for a loaded data set first.
        if(intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_tracks") && QobuzFactory.getInstance().getFragmentRegistry().isRegistered(FavoriteTracksFragment.FRAGMENT_TAG)) {
            fragment.setTrackDataSet((TrackDataSet)null);
            fragment.reloadData();
        }
    }
}
