/*
 * The result codes of the Tidal client.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalResultCode {
    SUCCESS,
    COULDNT_RESOLVE_HOST,
    NETWORK_TIMEOUT,
    PLAYFI_TIDAL_INVALID_CREDENTIAL,
    PLAYFI_TIDAL_INVALID_PARAMS,
    PLAYFI_TIDAL_ENTITY_NOT_FOUND,
    PLAYFI_TIDAL_OPERATION_FAILED,
    PLAYFI_TIDAL_DATABASE_OPEARATION_FAILED
}
