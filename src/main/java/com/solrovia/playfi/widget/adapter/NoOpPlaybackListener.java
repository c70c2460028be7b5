/*
 * Gives GenericListAdapter a PlaybackListener with the same answers as DefaultPlaybackListener: no
 * adapter is active, no item is playable and player state changes are ignored.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.ListItem;

class NoOpPlaybackListener implements GenericListAdapter.PlaybackListener {
    @Override
    public boolean isAdapterActive(GenericListAdapter adapter) {
        // Always false, whatever adapter is passed.
        return false;
    }

    @Override
    public boolean canPlayItem(ListItem item, int position) {
        return false;
    }

    @Override
    public void onPlayerStateChanged(Zone currentZone, PlaybackSource source, PlayerEvent event) {
        //no-op
    }
}
