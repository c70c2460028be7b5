/*
 * Couples the tracks tab to local broadcasts about changed favorite tracks or albums. The tab
 * registers one instance in onCreateView. On either action the receiver clears trackDataSet and
 * reloads, but only while the player helper reports MyMusicTracksFragment as current.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;

/**
 * Reloads the tracks tab when favorite tracks or albums change while the tracks list is the current fragment.
 */
class TracksChangeReceiver extends BroadcastReceiver {

    final TracksTabFragment fragment;

    TracksChangeReceiver(TracksTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();
        if ((action.equals("com.solrovia.playfi.update_favorite_tracks")
                || action.equals("com.solrovia.playfi.update_favorite_albums"))
                && JukeSingleton
                .getInstance()
                .getPlayerHelper()
                .isCurrentFragment("MyMusicTracksFragment")) {
            // Same clear-then-reload order as the tab's own refresh.
            fragment.trackDataSet = null;
            fragment.reloadData();
        }
    }
}
