/*
 * The result codes of the KKBOX client.
 */
package com.solrovia.playfi.sdk.kkbox;

public enum KKBoxErrorCode {
    SUCCESS,
    PLAYFI_KKBOX_SUCCESS,
    PLAYFI_KKBOX_INVALID_AUTHENTICATION,
    CONNECTION_TIMEOUT,
    UNKNOWN_ERROR
}
