/*
 * Which albums of an artist are listed.
 */
package com.solrovia.playfi.sdk.tidal;

public enum AlbumFilter {
    ALBUMS,
    EPS_AND_SINGLES,
    COMPILATIONS
}
