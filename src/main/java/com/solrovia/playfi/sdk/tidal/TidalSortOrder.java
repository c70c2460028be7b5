/*
 * The direction of a sort.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalSortOrder {
    ASC,
    DESC
}
