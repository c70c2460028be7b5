/*
 * Couples the albums tab to local broadcasts about changed favorites. The tab registers one
 * instance in onCreateView. On either favorites action the receiver clears the tab's album data
 * and reloads it, but only while the player helper reports MyMusicAlbumsFragment as current.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeSingleton;

/**
 * Reloads the albums tab when favorite albums or tracks change while the albums list is the current fragment.
 */
class AlbumsChangeReceiver extends BroadcastReceiver {

    final AlbumsTabFragment fragment;

    AlbumsChangeReceiver(AlbumsTabFragment fragment) {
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
                    .isCurrentFragment("MyMusicAlbumsFragment")) {
                // Same clear-then-reload order as the tab's own refresh.
                fragment.albumData = null;
                fragment.reloadData();
            }
        }
    }
}
