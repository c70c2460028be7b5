package com.solrovia.playfi.sdk.juke;

/**
 * The player permission status.
 */
public enum PermissionStatus {
    /**
     * Permission is granted.
     */
    ALLOWED,

    /**
     * Permission is not granted.
     */
    NOT_ALLOWED,

    /**
     * Permission has not been verified.
     */
    NOT_VERIFIED
}
