/*
 * Runs once the queue's adapter is set: scrolls the list to the track that plays now, if it is in
 * the queue.
 */
package com.solrovia.playfi.nowplaying;

import android.widget.ListView;

import com.solrovia.playfi.sdk.dlna.ItemId;

class AdapterReadyRunnable implements Runnable {
    final NowPlayingQueueFragment fragment;
    final ListView listView;

    AdapterReadyRunnable(NowPlayingQueueFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void run() {
        ItemId[] items = fragment.queueItems;
        if (!fragment.isAdded() || items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (fragment.isCurrentTrack(items[i], i)) {
                listView.setSelection(i + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
