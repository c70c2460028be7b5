package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Implemented by TIDAL UI components that can be refreshed.
 */
public interface Refreshable {
    /**
     * Called when the component should reload its content.
     */
    void onRefresh();
}
