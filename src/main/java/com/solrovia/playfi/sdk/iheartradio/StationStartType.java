package com.solrovia.playfi.sdk.iheartradio;

/**
 * How a station from a search starts: the search screens' name for the {@link StartMode}s.
 */
public final class StationStartType {
    public static final StartMode SONG2START = StartMode.SONG2START;
    public static final StartMode PLAYLISTDETAILS = StartMode.PLAYLISTDETAILS;

    private StationStartType() {
    }
}
