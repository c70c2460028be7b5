/*
 * How the user's favourite artists are sorted.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalArtistSortField {
    NAME,
    DATE
}
