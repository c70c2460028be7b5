package com.solrovia.playfi.deezer.ui;

/**
 * The kind of container whose tracks a Deezer track list shows, which decides where its loader
 * fetches them from.
 */
public enum DeezerContainerType {
    ARTIST,
    CHARTS,
    MP3,
    PLAYLIST,
    QUEUE,
    SEARCH
}
