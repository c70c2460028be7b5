/*
 * A failed KKBOX request: the error code, and the service's error when it sent one.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;

public class KKBoxException extends Exception {

    private final KKBoxErrorCode errorEnum;
    private final Error error;

    public KKBoxException(KKBoxErrorCode errorEnum, Error error) {
        super(errorEnum + (error == null ? "" : ": " + error.getMessage()));
        this.errorEnum = errorEnum;
        this.error = error;
    }

    public KKBoxErrorCode getErrorEnum() {
        return errorEnum;
    }

    public Error getError() {
        return error;
    }
}
