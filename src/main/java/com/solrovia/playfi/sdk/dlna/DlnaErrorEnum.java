package com.solrovia.playfi.sdk.dlna;

/**
 * Errors of DLNA playback requests.
 */
public enum DlnaErrorEnum {
    SUCCESS,
    NO_SERVER_SELECTED,
    NO_ITEMS,
    PLAYBACK_FAILED
}
