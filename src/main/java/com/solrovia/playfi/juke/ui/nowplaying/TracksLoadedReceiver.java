package com.solrovia.playfi.juke.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.juke.TrackDataSet;

/**
 * Replaces the queue fragment's dataset and list items each time the queue tracks loaded broadcast
 * arrives. It keeps a strong reference to the fragment.
 */
class TracksLoadedReceiver extends BroadcastReceiver {

    final JukeNowPlayingQueueFragment fragment;

    TracksLoadedReceiver(JukeNowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is ignored.
        if (intent.getAction().equals("com.solrovia.playfi.sdk.juke.now_playing_queue_queue_tracks_loaded")) {

            TrackDataSet trackDataSet = fragment.jukeManager.getTrackCharts(); // Get a new copy from juke manager.
            // Explicitly clear the old dataset to help it be gc'ed.
            if (fragment.trackDataSet != null) {
                fragment.trackDataSet = null;
            }
            // Set the new dataset and display its items in the adapter.
            fragment.trackDataSet = trackDataSet;
            fragment.setItems(fragment.getItemsFor(trackDataSet));
        }
    }
}
