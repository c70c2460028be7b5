/*
 * How the user's favourite albums are sorted.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalAlbumSortField {
    NAME,
    DATE
}
