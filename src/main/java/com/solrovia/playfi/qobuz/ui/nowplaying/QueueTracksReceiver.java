package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.viewmodel.BrowseData;

/**
 * Reloads the play queue screen when the SDK has downloaded the queue's tracks.
 */
class QueueTracksReceiver extends BroadcastReceiver {

    final NowPlayingQueueFragment fragment;

    QueueTracksReceiver(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded".equals(intent.getAction())) {
            // The kept tracks are dropped, so the reload reads the new queue.
            ((BrowseData) fragment.viewModel).trackData = null;
            fragment.refresh();
        }
    }
}
