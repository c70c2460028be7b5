package com.solrovia.playfi.sdk.iheartradio;

/**
 * Track events reported to the service.
 */
public enum TrackStatus {
    TRACK_STATUS_START, TRACK_STATUS_DONE, TRACK_STATUS_SKIP, TRACK_STATUS_REPLAY, TRACK_STATUS_STATIONCHANGE
}
