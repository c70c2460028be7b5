package com.solrovia.playfi.sdk.rhapsody;

/**
 * A failed Rhapsody call, with its result code and the error the service sent.
 */
public class RhapsodyException extends Exception {

    private final RhapsodyErrorCode errorEnum;
    private final Error error;

    public RhapsodyException(RhapsodyErrorCode errorEnum, String message, Error error) {
        super(message);
        this.errorEnum = errorEnum;
        this.error = error;
    }

    public RhapsodyErrorCode getErrorEnum() {
        return errorEnum;
    }

    public Error getError() {
        return error;
    }
}
