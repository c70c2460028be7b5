package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * A failed Google Play Music call, with its result code.
 */
public class GooglePlayMusicException extends Exception {

    private final GooglePlayErrorCode errorEnum;

    public GooglePlayMusicException(GooglePlayErrorCode errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public GooglePlayErrorCode getErrorEnum() {
        return errorEnum;
    }
}
