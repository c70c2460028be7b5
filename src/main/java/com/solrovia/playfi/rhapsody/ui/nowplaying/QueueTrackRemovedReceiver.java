/*
 * Listens for the track-removed action of the now playing queue. On it, the receiver clears the
 * fragment's stored result set, then asks the fragment to reload its list.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * A receiver that reloads the queue list when a track was removed from the play queue.
 */
class QueueTrackRemovedReceiver extends BroadcastReceiver {

    final NowPlayingQueueFragment fragment;

    QueueTrackRemovedReceiver(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if ("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed".equals(intent.getAction())) {
            AppLog.log(fragment.logTag, "onQueueTrackRemoved about to call reloadListView()");
            // Cleared first, so reloadListView finds no earlier result set.
            fragment.setResultSet((RhapsodyTrackResultSet) null);
            fragment.reloadListView();
        }
    }
}
