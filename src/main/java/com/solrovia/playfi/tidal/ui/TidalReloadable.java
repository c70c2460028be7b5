package com.solrovia.playfi.tidal.ui;

/**
 * Interface used to specify when a Tidal fragment is reloadable
 */
public interface TidalReloadable {
    /**
     * Reloads data
     */
    void reload();
}
