/*
 * What a Deezer search looks for.
 */
package com.solrovia.playfi.sdk.deezer;

public enum SearchType {
    ALL,
    TRACKS,
    ALBUMS,
    ARTISTS,
    PLAYLISTS
}
