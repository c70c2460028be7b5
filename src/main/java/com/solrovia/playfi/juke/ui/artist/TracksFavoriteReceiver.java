package com.solrovia.playfi.juke.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;

class TracksFavoriteReceiver extends BroadcastReceiver {

    final ArtistTracksFragment fragment;

    TracksFavoriteReceiver(ArtistTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Acts only for a favorite artist, only on the tracks update action, and only when the
        // player helper check passes for this fragment.
        if (fragment.isFavorite && (action.equals("com.solrovia.playfi.update_favorite_tracks") || action.equals("com.solrovia.playfi.update_favorite_tracks")) && JukeSingleton.getInstance().getPlayerHelper().onIncrementalLoadCanceled("ArtistTracksFragment")) {
            // One track before the update means none remain. The received intent is reused, extras
            // included, for the pop action.
            if (fragment.trackDataSet != null && fragment.trackDataSet.getTracks() != null && fragment.trackDataSet.getTracks().length == 1) {
                // list was updated and now has zero elements, so just pop this fragment
                intent.setAction("com.solrovia.playfi.pop_artist_tracks");
                fragment.getBroadcastManager().sendBroadcast(intent);
            } else {
                // list was updated and now still has elements, so refresh the content
                fragment.trackDataSet = null;
                fragment.reload();
            }
        }
    }
}
