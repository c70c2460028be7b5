/*
 * Adapts GenericListAdapter playback callbacks to AbstractListFragment: highlighting asks
 * shouldHighlightItem, refreshes run isSelectionVisible, and events enter onPlaybackEvent, which
 * passes them to onPlayerEvent.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class SelectionCallbackAdapter implements GenericListAdapter.PlaybackListener {
    final AbstractListFragment owner;

    SelectionCallbackAdapter(final AbstractListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldHighlightItem(final ListItem listItem, final int position) {
        return owner.shouldHighlightItem(listItem, position);
    }

    @Override
    public boolean refreshSelection(final GenericListAdapter listAdapter) {
        // The result is true when a visible row was playing and highlighted or sat at the
        // adapter's selected position; in that case notifyDataSetChanged has already been called.
        return owner.isSelectionVisible(listAdapter, true);
    }

    @Override
    public void onPlaybackEvent(final Zone ignored1, final PlaybackSource ignored2, final PlayerEvent event) {
        owner.onPlaybackEvent(ignored1, ignored2, event);
    }
}
