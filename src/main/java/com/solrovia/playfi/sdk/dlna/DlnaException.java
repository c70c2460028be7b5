/*
 * Carries a DlnaErrorEnum with the message, so callers can branch on the kind of failure without
 * parsing the message text.
 */
package com.solrovia.playfi.sdk.dlna;

/**
 * Thrown when a DLNA request fails.
 */
public class DlnaException extends Exception {

    private static final long serialVersionUID = 1L;

    private final DlnaErrorEnum errorEnum;

    public DlnaException(DlnaErrorEnum errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public DlnaErrorEnum getErrorEnum() {
        return errorEnum;
    }
}
