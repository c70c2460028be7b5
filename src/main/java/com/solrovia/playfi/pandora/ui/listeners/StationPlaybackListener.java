package com.solrovia.playfi.pandora.ui.listeners;

/**
 * A Pandora screen that is told when it comes to the top of the back stack again.
 */
public interface StationPlaybackListener {

    void onBroughtToFront();
}
