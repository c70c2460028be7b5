package com.solrovia.playfi.iheartradio.ui.searchhistory;

/**
 * The kinds of search result rows; a row's view type is the ordinal, and "more results" opens the
 * full list of the kind.
 */
public enum BrowseItemType {
    TYPE_STATION,
    TYPE_TRACK,
    TYPE_ARTIST,
    TYPE_FEATURED_STATION,
    TYPE_PODCAST,
    TYPE_PLAYLIST
}
