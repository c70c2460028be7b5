package com.solrovia.playfi.sdk.iheartradio;

/**
 * How a station from a search starts.
 */
public enum StationStartType {
    SONG, SONG2START, PLAYLISTDETAILS
}
