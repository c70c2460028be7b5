/*
 * Couples the artists tab to local broadcasts about changed favorite albums or tracks. The tab
 * registers one instance in onCreateView. On either action the receiver clears the tab's
 * artistData and reloads it, but only while the player helper reports MyMusicArtistFragment as
 * current.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;

/**
 * Reloads the artists tab when favorite albums or tracks change while the artists list is the current fragment.
 */
class ArtistsChangeReceiver extends BroadcastReceiver {

    final ArtistsTabFragment fragment;

    ArtistsChangeReceiver(ArtistsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();
        if (action.equals("com.solrovia.playfi.update_favorite_albums")
                || action.equals("com.solrovia.playfi.update_favorite_tracks")) {
            if (JukeSingleton
                    .getInstance()
                    .getPlayerHelper()
                    .isCurrentFragment("MyMusicArtistFragment")) {
                // Same clear-then-reload order as the tab's own refresh.
                fragment.artistData = null;
                fragment.reloadData();
            }
        }
    }
}
