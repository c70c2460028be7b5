/*
 * Reacts to queue broadcasts on behalf of a NowPlayingQueueFragment, which registers this receiver
 * in onCreateView and unregisters it in Ba. A "tracks loaded" action just re-reads the queue
 * through refreshQueue. A "tracks removed" action, sent by RemoveTrackTask, also re-reads the
 * queue and then offers an undo snackbar for the returned track. When that task reports no
 * success, the receiver also shows an end-of-playlist toast, refreshes the controller for the
 * current zone and hands an intent with the pop action to the fragment's broadcast manager.
 */
package com.solrovia.playfi.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.dlna.ItemId;

class NowPlayingQueueReceiver extends BroadcastReceiver {
    final NowPlayingQueueFragment fragment;

    NowPlayingQueueReceiver(NowPlayingQueueFragment nowPlayingQueueFragment) {
        this.fragment = nowPlayingQueueFragment;
    }

    @Override
    public void onReceive(Context registeredContext, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_loaded")) {
            this.fragment.refreshQueue();
        } else if (action.equals("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed") && this.fragment.getView() != null) {
            this.fragment.refreshQueue();
            Song track = (Song) intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.metadata");
            boolean isSuccess = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.is_success", false);
            // A missing position extra falls back to 0, so an undo would target the head of the
            // queue.
            int position = intent.getIntExtra("com.solrovia.playfi.dlna.extras.position", 0);
            // Without a track there is nothing to undo, so neither the snackbar nor the failure
            // handling runs.
            if (track != null) {
                this.fragment.showRemovedSnackbar((ItemId) track, position);
                // The success flag defaults to false, so a broadcast lacking that extra takes this
                // end-of-playlist path.
                if (!isSuccess) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, 0).show();
                    NowPlayingQueueFragment nowPlayingQueueFragment = this.fragment;
                    nowPlayingQueueFragment.controller.refresh(nowPlayingQueueFragment.playerManager.getCurrentZone());
                    Intent finishNowPlayingFragment = new Intent();
                    finishNowPlayingFragment.setAction("pop_now_playing_queue_now_playing_fragment");
                    this.fragment.getBroadcastManager().sendBroadcast(finishNowPlayingFragment);
                }
            }
        }
    }
}
