package com.solrovia.playfi.sdk.iheartradio;

/**
 * What a custom station is seeded by; the ordinal is sent as the station basis.
 */
public enum CustomStationBasedOn {
    CUSTOM_ARTIST, CUSTOM_TRACK, CUSTOM_LIVE
}
