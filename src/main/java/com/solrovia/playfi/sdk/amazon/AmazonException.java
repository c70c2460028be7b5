/*
 * Thrown by the Amazon Music client when a request fails; carries an AmazonErrorCode.
 */
package com.solrovia.playfi.sdk.amazon;

public class AmazonException extends Exception {

    private static final long serialVersionUID = 1L;

    private AmazonErrorCode errorEnum;

    public AmazonException() {
        super();
    }

    public AmazonException(final AmazonErrorCode errorEnum, final String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public AmazonErrorCode getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(final AmazonErrorCode errorEnum) {
        this.errorEnum = errorEnum;
    }
}
