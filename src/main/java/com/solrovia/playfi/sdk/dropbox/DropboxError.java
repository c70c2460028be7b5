package com.solrovia.playfi.sdk.dropbox;

/**
 * Errors of the Dropbox client.
 */
public enum DropboxError {
    NOT_INITIALIZED,
    NOT_SIGNED_IN,
    COULDNOT_RESOLVE_HOST,
    BAD_RESPONSE,
    NO_CONTENT
}
