package com.solrovia.playfi.tidal.ui;

/**
 * The kind of container whose tracks a menu action works on.
 */
public enum TidalListType {
    ALBUM,
    PLAYLIST
}
