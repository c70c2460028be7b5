package com.solrovia.playfi.sdk.juke;

/**
 * Class representing the result codes for an authentication attempt
 * with Juke's service
 */
public enum ResultCode {

    /**
     * Email is in use
     */
    EMAIL_IN_USE,

    /**
     * Failure on authenticating
     */
    FAILURE,

    /**
     * User is locked out of Juke's service
     */
    LOCKEDOUT,

    /**
     * User's password has expired
     */
    PASSWORD_EXPIRED,

    /**
     * Successful authentication
     */
    AUTH_RESULT_CODE_SUCCESS,

    /**
     * Successful authentication but it is required by user to change a new password.
     */
    SUCCESS_PASSWORD_CHANGE_REQUIRED
}
