/*
 * A failed Deezer request: the error code, and the service's message when it sent one.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;

public class DeezerException extends Exception {

    private final DeezerErrorCode errorEnum;
    private final String error;

    public DeezerException(DeezerErrorCode errorEnum) {
        this(errorEnum, null);
    }

    public DeezerException(DeezerErrorCode errorEnum, String error) {
        super(errorEnum + (error == null ? "" : ": " + error));
        this.errorEnum = errorEnum;
        this.error = error;
    }

    public DeezerErrorCode getErrorEnum() {
        return errorEnum;
    }

    public String getError() {
        return error;
    }
}
