package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A song was added to or removed from the favourites: the station's songs load again.
 */
class TracksReceiver extends BroadcastReceiver {
    final MyMusicTracksFragment fragment;

    TracksReceiver(MyMusicTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
