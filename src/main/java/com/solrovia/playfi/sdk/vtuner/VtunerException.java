package com.solrovia.playfi.sdk.vtuner;

/**
 * A failed vTuner call, with its result code.
 */
public class VtunerException extends Exception {

    private final VtunerResultCode resultCode;

    public VtunerException(VtunerResultCode resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public VtunerResultCode getResultCode() {
        return resultCode;
    }
}
