package com.solrovia.playfi.services.pandora;

/**
 * Result codes of Pandora calls, with the service's numeric code.
 */
public enum PandoraResult {
    SUCCESS(0, 0),
    MAINTENANCE_MODE(1, 2),
    READ_ONLY_MODE(1000, 7),
    USER_NOT_ACTIVE(1003, 9),
    INVALID_CREDENTIALS(1002, 8),
    STATION_DOES_NOT_EXIST(1006, 11),
    LICENSING_RESTRICTIONS(12, 6),
    SKIP_LIMIT_REACHED(1039, 12),
    ERROR_DEVICE_DISABLED(1034, 15),
    PARTNER_NOT_SUPPORTED(1013, 12),
    ALREADY_SELECTED(1050, 12),
    PLAYBACK_ERROR(2000, 16),
    CONNECTION_TIMEOUT(2001, 18),
    UNKNOWN_ERROR(2002, 16);

    private final int code;
    private final int errorIndex;

    PandoraResult(int code, int errorIndex) {
        this.code = code;
        this.errorIndex = errorIndex;
    }

    public int getCode() {
        return code;
    }

    /**
     * The position of this result's message in the app's error message list (success, cancelled,
     * maintenance, ..., connection failed, login failed, connection timeout, socket timeout).
     */
    public int getErrorIndex() {
        return errorIndex;
    }
}
