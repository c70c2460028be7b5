package com.solrovia.playfi.sdk.iheartradio;

/**
 * Result of an iHeartRadio call: SUCCESS, a transport failure, or the kind of error the service
 * answered with.
 */
public enum IHeartRadioErrorCode {
    SUCCESS(0),
    COULDNT_RESOLVE_HOST(6),
    OPERATION_TIMEDOUT(28),
    IHEARTRADIO_INVALID_REQUEST(400),
    IHEARTRADIO_UNAUTHORIZED(401),
    IHEARTRADIO_NOT_FOUND(404),
    IHEARTRADIO_FAVORITE_SIZE_EXCEEDED(409),
    IHEARTRADIO_SERVER_ERROR(500),
    IHEARTRADIO_GATEWAY_TIMEOUT(504),
    IHEARTRADIO_PLAYBACK_ERROR(-2),
    PLAYFI_IHEARTRADIO_DATABASE_OPEARATION_FAILED(-3),
    UNKNOWN_ERROR(-1);

    private final int code;

    IHeartRadioErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant for an HTTP or transport code; codes with no constant of their own give
     * IHEARTRADIO_INVALID_REQUEST for 4xx, IHEARTRADIO_SERVER_ERROR for 5xx, else UNKNOWN_ERROR.
     */
    public static IHeartRadioErrorCode fromCode(int code) {
        for (IHeartRadioErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        if (code >= 400 && code < 500) {
            return IHEARTRADIO_INVALID_REQUEST;
        }
        if (code >= 500 && code < 600) {
            return IHEARTRADIO_SERVER_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}
