/*
 * Adapts GenericListAdapter's playback callbacks to a SectionListBase: highlighting is decided by
 * isItemSelectable, selection refreshes call updateVisibleSelection with true, and playback events
 * pass through.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class GbSelectionCallbackBridge implements GenericListAdapter.PlaybackListener {
    final SectionListBase owner;

    GbSelectionCallbackBridge(final SectionListBase owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldHighlightItem(final ListItem listItem, final int position) {
        return owner.isItemSelectable(listItem, position);
    }

    @Override
    public boolean refreshSelection(final GenericListAdapter adapter) {
        return owner.updateVisibleSelection(adapter, true);
    }

    @Override
    public void onPlaybackEvent(final Zone ignored1, final PlaybackSource ignored2, final PlayerEvent event) {
        // Zone and source are forwarded despite their parameter names.
        owner.onPlaybackEvent(ignored1, ignored2, event);
    }
}
