/*
 * Checked exception for Qobuz failures, carrying a QobuzErrorCode and a separate details object.
 * Both are filled in through setters after construction rather than through constructors.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;

/**
 * <p>
 * Exception carrying the Qobuz error code and the error details.
 * </p>
 *
 */
public class QobuzException extends Exception{
    private QobuzErrorCode mQobuzErrorEnum;
    private Error mError;
    public Error getError() {
        return mError;
    }

    public QobuzErrorCode getErrorEnum() {
        return mQobuzErrorEnum;
    }

    public void setError(Error error) {
        mError = error;
    }

    /**
     * Converts a raw numeric code through QobuzErrorCode.fromCode and stores the result. It also
     * prints the raw code and the resolved value to standard output.
     */
    public void setErrorCode(int error) {
        this.mQobuzErrorEnum = QobuzErrorCode.fromCode(error);
        System.out.println("Qobuz  setErrorEnum "+error+" mQobuzErrorEnum = "+mQobuzErrorEnum);
    }

    public void setErrorEnum(QobuzErrorCode qobuzErrorCode) {
        this.mQobuzErrorEnum = qobuzErrorCode;
    }

    /**
     * Includes both fields, so a null error code or null details shows up as "null" in the text.
     */
    @Override
    public String toString() {
        return "QobuzException{" +
                "mQobuzErrorEnum=" + mQobuzErrorEnum +
                ", mError=" + mError +
                '}';
    }
}
