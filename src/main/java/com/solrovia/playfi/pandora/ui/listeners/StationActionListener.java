package com.solrovia.playfi.pandora.ui.listeners;

import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Told when a quick-play of a station has finished; the error is null when the station could not
 * be started at all.
 */
public interface StationActionListener {

    void onPlayItemFinished(PlayerError result);
}
