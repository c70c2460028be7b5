package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * The error that the service sent with a failed request: its own code (801, for example, for an
 * item that is already among the favourites) and its message.
 */
public class Error implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long code;
    private final String message;

    public Error(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
