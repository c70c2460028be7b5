/*
 * Adapts ItemListAdapter playback callbacks to a RecyclerListFragment. Whether a row plays is
 * decided by shouldHighlightItem, player events go to onControllerEvent, and a queue snapshot
 * replaces the fragment's items through setItems.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.ItemListAdapter;

import java.util.List;

class SelectionBridge implements ItemListAdapter.PlaybackListener {
    final RecyclerListFragment owner;

    SelectionBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean isItemPlaying(final ListItem2 listItem) {
        return owner.shouldHighlightItem(listItem);
    }

    @Override
    public void onPlaybackEvent(final Zone ignored1, final PlaybackSource ignored2, final PlayerEvent event) {
        // Zone and source are passed on despite their parameter names.
        owner.onControllerEvent(ignored1, ignored2, event);
    }

    @Override
    public void onQueueSnapshot(List<ListItem2> items) {
        owner.setItems(items);
    }
}
