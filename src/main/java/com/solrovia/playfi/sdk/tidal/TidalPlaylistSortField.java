/*
 * How the user's playlists are sorted.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalPlaylistSortField {
    NAME,
    DATE
}
