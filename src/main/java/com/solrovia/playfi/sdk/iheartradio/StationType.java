package com.solrovia.playfi.sdk.iheartradio;

/**
 * Kinds of iHeartRadio stations; the name is the station type the service answers, the ordinal the type of a stream or report request.
 */
public enum StationType {
    STATION_RADIO, STATION_PODCAST, STATION_COLLECTION, ARTIST, TRACK, MOOD, LIVE, COLLECTION, TALKSHOW
}
