/*
 * Handles a swipe or remove gesture on a queue row. It checks whether the row is the track now
 * playing and whether the zone can skip tracks yet. Then it either refuses the removal or removes
 * the item through MediaController, reloads the list, and reacts to the queue having no next
 * track.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import com.solrovia.playfi.media.MediaController;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Song;

import java.util.ArrayList;

/**
 * Listener that removes items from our backing data set as well as the underlying player queue.
 * Also handles logic associated with what to do when the currently playing song is removed from the queue.
 */
class RemoveListener implements DragSortListView.RemoveListener {
    final NowPlayingQueueFragment owner;

    RemoveListener(NowPlayingQueueFragment owner) {
        this.owner = owner;
    }

    @Override
    public void remove(int which) {
        AppLog.logVerbose(owner.logTag, "onRemove - which: " + which);
        ArrayList<Song> queueItems = owner.getItems();
        // An index outside the owner's current items is ignored, and no reload happens.
        if (which >= 0 && which < queueItems.size()) {
            Song metadata = queueItems.get(which);
            boolean currentlyPlayingTrack = owner.isNowPlayingItem(metadata.getSongURI(), which);
            boolean weAreReadyToSkipTracks = owner.playerManager.canSkipTracks(owner.appSettings.getCurrentZone());
            AppLog.logVerbose(owner.logTag, "onRemove - which: " + which + ", currentlyPlayingTrack: " + currentlyPlayingTrack + ", "
                    + "weAreReadyToSkipTracks: " + weAreReadyToSkipTracks);

            Activity activity = owner.getActivity();

            // Removing the playing track while skipping is not possible only shows a wait toast.
            // The reload rebuilds the list from the unchanged queue.
            if (currentlyPlayingTrack && !weAreReadyToSkipTracks) {
                Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait_Changing_Tracks, Toast.LENGTH_SHORT).show();
                owner.loadQueue();
            } else {
                // The result pairs the removed Song (possibly null) with a Boolean telling whether
                // another track follows.
                androidx.core.util.Pair removeItemResult = MediaController.getInstance().removeItem(which, owner.appSettings.getCurrentZone());
                // The list is reloaded before the result is inspected, so it reflects the removal
                // either way.
                owner.loadQueue();

                metadata = (Song) removeItemResult.first;
                boolean hasNext = (Boolean) removeItemResult.second;

                if (metadata != null) {
                    owner.showItemRemoved(metadata, which);

                    // With no next track, the user is told the playlist ended and the now-playing
                    // screen is asked by broadcast to close.
                    if (!hasNext) {
                        Toast.makeText(activity.getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.mediabrowser.pop_now_playing");
                        owner.getLocalBroadcastManager().sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
