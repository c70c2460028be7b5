package com.solrovia.playfi.sdk.iheartradio;

/**
 * Order of the user's stations; the ordinal is sent.
 */
public enum StationSortOrder {
    RECENTLY_PLAYED_STATIONS_LAST_PLAYED
}
