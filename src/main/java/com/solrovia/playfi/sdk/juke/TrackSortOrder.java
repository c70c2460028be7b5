/*
 * The order of an artist's tracks or albums; the native layer gets its ordinal.
 */
package com.solrovia.playfi.sdk.juke;

public enum TrackSortOrder {
    POPULARITY,
    RELEASE_DATE,
    ALPHABETICAL
}
