package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.data.adapter.DataAdapter;

/**
 * Reloads the play queue screen when the SDK has loaded new tracks into the queue.
 */
class QueueTracksReceiver extends BroadcastReceiver {

    final NowPlayingQueueFragment fragment;

    QueueTracksReceiver(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded".equals(intent.getAction())) {
            // The kept tracks are dropped, so the reload reads the new queue.
            ((DataAdapter) fragment.viewModel).trackDataSet = null;
            fragment.reloadData();
        }
    }
}
