/*
 * Carries a SoundMachineErrorCode and the service's ErrorDetails alongside the usual exception
 * message.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;

/**
 * A failed SoundMachine call, with its result code and the service's error details.
 */
public class SoundMachineException extends Exception {

    private SoundMachineErrorCode errorEnum;
    private ErrorDetails errors;

    /**
     * Leaves the code, the details and the message null.
     */
    public SoundMachineException() {
    }

    public SoundMachineException(SoundMachineErrorCode errorEnum, ErrorDetails errors, String message) {
        super(message);
        this.errorEnum = errorEnum;
        this.errors = errors;
    }

    public SoundMachineErrorCode getErrorEnum() {
        return errorEnum;
    }

    /**
     * Only the code can be changed after construction; the details have no setter.
     */
    public void setErrorEnum(SoundMachineErrorCode errorEnum) {
        this.errorEnum = errorEnum;
    }

    public ErrorDetails getErrors() {
        return errors;
    }
}
