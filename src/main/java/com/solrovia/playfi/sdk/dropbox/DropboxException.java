/*
 * Carries a DropboxError next to the message, so callers can tell a missing sign-in from a bad
 * answer or unreachable host.
 */
package com.solrovia.playfi.sdk.dropbox;

/**
 * Thrown when a Dropbox request fails.
 */
public class DropboxException extends Exception {

    private static final long serialVersionUID = 1L;

    private final DropboxError error;

    public DropboxException(DropboxError error, String message) {
        super(message);
        this.error = error;
    }

    public DropboxError getError() {
        return error;
    }
}
