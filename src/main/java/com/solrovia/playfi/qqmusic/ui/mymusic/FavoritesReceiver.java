package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A song was added to or removed from the favourites: My Music loads its stations again.
 */
class FavoritesReceiver extends BroadcastReceiver {
    final MyMusicFragment fragment;

    FavoritesReceiver(MyMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
