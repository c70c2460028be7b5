package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Told when a playback task that a screen or a menu handler started has finished, so that it can
 * start another and bring its content up to date.
 */
public interface FragmentRefreshCallback {
    void refresh();
}
