/*
 * The result codes of the Deezer client.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerErrorCode {
    PLAYFI_DEEZER_SUCCESS,
    PLAYFI_DEEZER_ARTIST_NO_RADIO,
    PLAYFI_DEEZER_JSON_ERROR,
    PLAYFI_DEEZER_QUERY_INVALID_ERROR,
    PLAYFI_DEEZER_REQ_ERROR_FAILED,
    PLAYFI_DEEZER_REQ_ERROR_UNAUTH
}
