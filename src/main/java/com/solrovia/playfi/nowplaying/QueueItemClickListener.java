/*
 * Click handler for one queue row. The first click asks the fragment's controller to play that
 * row's item at its position in the current zone, then refreshes the queue.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

import com.solrovia.playfi.sdk.dlna.ItemId;

class QueueItemClickListener extends butterknife.internal.DebouncingOnClickListener {

    final NowPlayingQueueFragment list;
    final ItemId itemId;
    final int position;    // The position of the track -- NOT the id
    /**
     * Never reset once set, so this listener acts only on its first click, in addition to the
     * debouncing of its base class.
     */
    private boolean clicked = false;

    QueueItemClickListener(NowPlayingQueueFragment list, ItemId itemId, int position) {
        super();
        this.list = list;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void doClick(View v) {
        if (!clicked) {
            clicked = true;

            list.controller.playItemAt(position, list.playerManager.getCurrentZone());

            list.refreshQueue();
        }
    }
}
