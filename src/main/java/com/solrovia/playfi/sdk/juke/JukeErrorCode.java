/*
 * Maps numeric status values, which include HTTP statuses and negative SDK-specific codes, to
 * named constants and back. A static lookup table built once from values() lets fromValue turn an
 * incoming int into a constant.
 */
package com.solrovia.playfi.sdk.juke;

import java.util.HashMap;
import java.util.Map;

public enum JukeErrorCode {

    SUCCESS(0),
    UNKNOWN_ERROR(-1),
    COULD_NOT_RESOLVE_HOST(6),//CURLE_COULDNT_RESOLVE_HOST
    CONNECTION_FAILED(7),//CURLE_COULDNT_CONNECT
    NETWORK_TIMEOUT(28),
    SSL_ERROR(35),
    JUKE_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),
    JUKE_WIFI_NOT_AVAILABLE(56),//CURLE_RECV_ERROR
    JUKEBOX_REQ_ERROR_OK(200),
    JUKEBOX_REQ_ERROR_BAD_REQ(400),
    JUKEBOX_REQ_ERROR_UNAUTH(401),
    JUKEBOX_REQ_ERROR_FAILED(402),
    JUKEBOX_REQ_ERROR_FORBIDDEN(403),
    JUKEBOX_REQ_ERROR_NOT_FIND(404),
    JUKEBOX_REQ_METHOD_NOT_ALLOWED(405),
    JUKEBOX_REQ_ERROR_SERV_ERR(500),
    PLAYFI_JUKE_CLASS_NOT_FOUND(-100),
    PLAYFI_JUKE_DATA_NULL_FOUND(-99),
    PLAYFI_JUKE_INVALID_REQUEST(-98),
    PLAYFI_JUKE_JSON_ERROR(-97),
    PLAYFI_JUKE_RESPONSE_ERROR(-96),
    PLAYFI_JUKE_OUTOF_MEMORY(-95),
    PLAYFI_JUKE_INVALID_PARAMS(-94),
    PLAYFI_JUKE_INVALID_CREDENTIAL(-93),
    PLAYFI_JUKE_RESULTANT_STRING_NULL(-92),
    PLAYFI_JUKE_CHECK_API_CALLING_SEQUENCE(-91),
    PLAYFI_JUKE_REAUTHENTICATE_THREAD_CREATION_FAILED(-90),

    // Database Operations
    PLAYFI_JUKE_DATABASE_OPEARATION_FAILED(100),

    PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED(304);

    private final int mNumVal;
    /**
     * Enum constants are built before the static block runs, so values() is complete when it fills
     * this map. All values are distinct, so no entry is overwritten.
     */
    private static final Map<Integer, JukeErrorCode> JUKEBOX_ERROR_ENUM_MAP = new HashMap<Integer, JukeErrorCode>();

    static {
        for (JukeErrorCode error : JukeErrorCode.values()) {
            JUKEBOX_ERROR_ENUM_MAP.put(error.getValue(), error);
        }
    }

    /**
     * Unmapped values fall back to UNKNOWN_ERROR: fromValue(404) gives JUKEBOX_REQ_ERROR_NOT_FIND,
     * and fromValue(999) gives UNKNOWN_ERROR.
     */
    protected static JukeErrorCode fromValue(int value) {
        JukeErrorCode retValue = JUKEBOX_ERROR_ENUM_MAP.get(value);
        if (retValue == null) {
            retValue = UNKNOWN_ERROR;
        }
        return retValue;
    }

    JukeErrorCode(int value) {
        mNumVal = value;

    }

    int getValue() {
        return mNumVal;
    }
}
