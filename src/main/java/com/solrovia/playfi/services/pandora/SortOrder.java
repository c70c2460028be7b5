package com.solrovia.playfi.services.pandora;

/**
 * The order of the station list.
 */
public enum SortOrder {
    SORT_ALPHABETICALLY,
    SORT_RECENTLY_PLAYED
}
