/*
 * Handles a drop in the queue list: a(from, to) asks the fragment's controller to move the item
 * between the two positions, then refreshes the queue.
 */
package com.solrovia.playfi.nowplaying;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;

class QueueDropListener implements DragSortListView.DropListener {

    final NowPlayingQueueFragment list;

    QueueDropListener(NowPlayingQueueFragment list) {
        this.list = list;
    }

    @Override
    public void drop(int from, int to) {
        AppLog.debug(list.logTag, "onDrop - from: " + from + ", to: " + to);

        // The queue has no move: the track leaves its place and goes in again at the new one.
        com.solrovia.playfi.sdk.dlna.ItemId moved = list.controller.getQueueItemIds().get(from);
        list.controller.removeItems(new com.solrovia.playfi.sdk.dlna.ItemId[] {moved}, list.playerManager.getCurrentZone());
        list.controller.insertTrack(moved, to, list.playerManager.getCurrentZone());

        list.refreshQueue();
    }

}
