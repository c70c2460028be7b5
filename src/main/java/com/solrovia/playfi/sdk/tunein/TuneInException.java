package com.solrovia.playfi.sdk.tunein;

/**
 * Carries the error code of a failed TuneIn call; the native layer sets it on the instance it is
 * handed.
 */
public class TuneInException extends Exception {

    private TuneInEvent tuneInErrorEnum;

    public TuneInException() {
    }

    public TuneInException(TuneInEvent tuneInErrorEnum, String message) {
        super(message);
        this.tuneInErrorEnum = tuneInErrorEnum;
    }

    public TuneInEvent getTuneInErrorEnum() {
        return tuneInErrorEnum;
    }

    public void setTuneInErrorEnum(TuneInEvent tuneInErrorEnum) {
        this.tuneInErrorEnum = tuneInErrorEnum;
    }
}
