package com.solrovia.playfi.sdk.iheartradio;

/**
 * Where in the app a station was started, reported with its stream request.
 */
public enum PlayedFrom {
    PLAYED_FROM_CR_FOR_YOU(1),
    PLAYED_FROM_CR_MY_STATION_FAV(2),
    PLAYED_FROM_CR_MY_STATION_RECENT(3),
    PLAYED_FROM_CR_SEARCH_ALL(4),
    PLAYED_FROM_TYPE_CUSTOM_TALK(5),
    PLAYED_FROM_TYPE_PLAYLIST_COLLECTION(6);

    private final int value;

    PlayedFrom(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
