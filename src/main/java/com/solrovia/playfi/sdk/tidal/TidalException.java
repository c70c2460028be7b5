/*
 * A failed Tidal request: the result code, and the service's message when it sent one.
 */
package com.solrovia.playfi.sdk.tidal;

public class TidalException extends Exception {

    private final TidalResultCode errorEnum;
    private final String error;

    public TidalException(TidalResultCode errorEnum, String error) {
        super(errorEnum + (error == null ? "" : ": " + error));
        this.errorEnum = errorEnum;
        this.error = error;
    }

    public TidalResultCode getErrorEnum() {
        return errorEnum;
    }

    public String getError() {
        return error;
    }
}
