package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * A receiver that reloads the favorite tracks list when a favorite track was removed
 */
class TrackRemovedReceiver extends BroadcastReceiver {

    /**
     * The receiver holds a strong reference to the fragment for as long as it stays registered.
     */
    final FavoriteTracksFragment fragment;

    TrackRemovedReceiver(FavoriteTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the action and handle it
        String action = intent.getAction();
        // Only this action triggers a reload; any other action received is ignored.
        if (action.equals("com.solrovia.playfi.rhapsody.favorite_track_removed")) {

            // Clear the cached tracks and reload the list view
            AppLog.log(fragment.logTag, "onFavoriteTrackRemoved about to call reloadListView()");
            fragment.setResultSet((RhapsodyTrackResultSet) null);
            fragment.reloadListView();

        }
    }
}
