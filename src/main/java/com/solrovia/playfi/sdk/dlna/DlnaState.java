package com.solrovia.playfi.sdk.dlna;

/**
 * The state of the connection to the selected DLNA media server.
 */
public enum DlnaState {
    MEDIA_SERVER_IDLE,
    MEDIA_SERVER_CONNECTED,
    MEDIA_SERVER_LOST
}
