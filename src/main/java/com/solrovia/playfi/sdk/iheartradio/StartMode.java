package com.solrovia.playfi.sdk.iheartradio;

/**
 * How a station starts: from its seed song, or from the playlist details.
 */
public enum StartMode {
    SONG2START, PLAYLISTDETAILS
}
