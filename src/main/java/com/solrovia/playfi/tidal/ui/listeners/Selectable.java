package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Implemented by TIDAL UI components that react to being selected.
 */
public interface Selectable {
    /**
     * Called when the component becomes the selected one.
     */
    void onSelect();
}
