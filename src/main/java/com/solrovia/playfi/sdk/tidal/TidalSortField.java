/*
 * How tracks are sorted: by their place in the list, by name or by date.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalSortField {
    INDEX,
    NAME,
    DATE
}
