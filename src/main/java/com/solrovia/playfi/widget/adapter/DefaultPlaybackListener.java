/*
 * Gives GenericListAdapter a PlaybackListener with no behaviour. It reports every adapter as
 * inactive, lets no item be played and ignores player state changes.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.ListItem;

class DefaultPlaybackListener implements GenericListAdapter.PlaybackListener {
    @Override
    public boolean isAdapterActive(GenericListAdapter adapter) {
        // Always false, for any adapter argument, including null, since the argument is never
        // read.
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
