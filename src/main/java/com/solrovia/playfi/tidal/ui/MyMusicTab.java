package com.solrovia.playfi.tidal.ui;

/**
 * The two lists of the My Music playlists screen: the user's own playlists and the favourite ones.
 */
public enum MyMusicTab {
    OWN,
    FAVORITES
}
