package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Result codes of Google Play Music calls.
 */
public enum GooglePlayErrorCode {
    SUCCESS,
    NOT_LOGGED_IN,
    LOGIN_FAILED,
    NOT_FOUND,
    INVALID_PARAMS,
    CONNECTION_TIMEOUT,
    SERVER_ERROR
}
