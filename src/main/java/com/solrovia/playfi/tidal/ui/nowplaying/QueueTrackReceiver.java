/*
 * Reloads the now playing queue from the start when a track was removed from it or when the queue's
 * tracks were downloaded, so the list shows the queue as it stands.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.TrackResultSet;

class QueueTrackReceiver extends BroadcastReceiver {
    final NowPlayingQueueFragment owner;

    QueueTrackReceiver(NowPlayingQueueFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.setTrackResultSet((TrackResultSet) null);
        owner.loadFirstPage();
    }
}
