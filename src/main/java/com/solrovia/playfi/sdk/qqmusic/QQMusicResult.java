package com.solrovia.playfi.sdk.qqmusic;

/**
 * Result codes of QQ Music calls.
 */
public enum QQMusicResult {
    SUCCESS,
    QQMUSIC_NOT_LOGGED_IN,
    QQMUSIC_LOGIN_FAILED,
    QQMUSIC_NOT_FOUND,
    QQMUSIC_INVALID_PARAMS,
    QQMUSIC_DATABASE_OPEARATION_FAILED,
    QQMUSIC_UNAVAILABLE,
    INTERNAL_ERROR
}
