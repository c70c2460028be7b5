package com.solrovia.playfi.sdk.iheartradio;

/**
 * Failure of an iHeartRadio call, with its error code and the errors that the service answered.
 */
public class IHeartRadioException extends Exception {
    private IHeartRadioErrorCode errorEnum = IHeartRadioErrorCode.UNKNOWN_ERROR;
    private Error[] errors;

    public IHeartRadioException() {
    }

    public IHeartRadioException(IHeartRadioErrorCode errorEnum, String message, Error[] errors) {
        super(message);
        this.errorEnum = errorEnum;
        this.errors = errors;
    }

    /**
     * Sets the error code from an HTTP or service code.
     */
    public void setErrorEnum(int code) {
        errorEnum = IHeartRadioErrorCode.fromCode(code);
    }

    public IHeartRadioErrorCode getIHeartRadioErrorEnum() {
        return errorEnum;
    }

    public Error[] getErrors() {
        return errors;
    }

    public void setErrors(Error[] errors) {
        this.errors = errors;
    }
}
