package com.solrovia.playfi.pandora.ui.tasks;

/**
 * Told when a StartPlaybackTask has finished, so that another station can be started.
 */
public interface StationsListener {

    void onStartPlaybackFinished();
}
