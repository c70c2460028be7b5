/*
 * Carries the SiriusXMErrorCode of a failed call; the one-argument constructor uses the code's
 * name as the message, or no message when the code is null.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * A failed SiriusXM call, with its result code.
 */
public class SiriusXMException extends Exception {

    private final SiriusXMErrorCode errorEnum;

    public SiriusXMException(SiriusXMErrorCode errorEnum) {
        this(errorEnum, errorEnum != null ? errorEnum.name() : null);
    }

    public SiriusXMException(SiriusXMErrorCode errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public SiriusXMErrorCode getErrorEnum() {
        return errorEnum;
    }
}
