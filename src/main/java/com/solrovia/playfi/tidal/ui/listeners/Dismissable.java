package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Implemented by TIDAL UI components that react to being dismissed.
 */
public interface Dismissable {
    /**
     * Called when the component is dismissed, to react to that.
     */
    void onDismiss();
}
