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

        list.controller.moveItem(from, to);

        list.refreshQueue();
    }

}
