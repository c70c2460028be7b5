package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Listener for actions applied to items in the TIDAL UI.
 */
public interface ItemActionListener {

    /**
     * ids arrives as one String; play and queue modes are strings.
     */
    void onItemAction(String ids, String playMode, String queueMode);

    void onActionComplete();
}
