/*
 * Handles a removal gesture in the queue list. An index outside queueItems is ignored. Removing
 * the track that is currently playing while the player is not ready to skip tracks is refused with
 * a toast and a list refresh. Otherwise a RemoveTrackTask for that index is started with the
 * fragment's themed context.
 */
package com.solrovia.playfi.nowplaying;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.dlna.ItemId;

class QueueRemoveListener implements DragSortListView.RemoveListener {

    final NowPlayingQueueFragment list;

    QueueRemoveListener(NowPlayingQueueFragment list) {
        this.list = list;
    }

    @Override
    public void remove(int which) {
        AppLog.debug(list.logTag, "onRemove - which: " + which);

        // An out-of-range index returns without a toast, a refresh or a task.
        if (which >= 0 && which < list.queueItems.length) {
            ItemId item = list.queueItems[which];

            // Check if we're attempting to delete the currently playing song.
            boolean currentlyPlayingTrack = list.isCurrentTrack(item, which);
            // The readiness check uses the zone from list.playerManager, and it only blocks the
            // removal when the item is the one playing.
            boolean weAreReadyToSkipTracks = list.player.isReadyToSkipTracks(list.playerManager.getCurrentZone());

            AppLog.debug(list.logTag,
                    "onRemove - which: " + which +
                            ", currentlyPlayingTrack: " + currentlyPlayingTrack +
                            ", weAreReadyToSkipTracks: " + weAreReadyToSkipTracks);

            Activity activity = list.getActivity();
            if (currentlyPlayingTrack && !weAreReadyToSkipTracks) {
                // Show a toast indicating to the user that the operation is not possible at the moment.
                Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait_Changing_Tracks, Toast.LENGTH_SHORT);
                toast.show();

                // Since we aren't performing the remove track task, lets make sure that
                // the ListView data is properly set. This will cause the ListView to
                // snap back to where it was before the user attempted to remove the now
                // playing track.
                list.refreshQueue();
                return;
            }
            // The task receives the list index, not the ItemId.
            new NowPlayingQueueFragment.RemoveTrackTask(which, list.getBroadcastManager()).execute();
        }
    }

}
