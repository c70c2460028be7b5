package com.solrovia.playfi.sdk.dlna;

/**
 * The outcome of a call to a DLNA media server.
 */
public enum DlnaResponseError {
    SUCCESS,
    NO_SERVER_SELECTED,
    UPNP_SOCKET_CONNECT,
    UPNP_BAD_RESPONSE,
    NO_AUDIO_FOUND,
    NO_AUDIO_FOUND_FOR_THIS_CALL
}
