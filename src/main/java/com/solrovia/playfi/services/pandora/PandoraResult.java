package com.solrovia.playfi.services.pandora;

/**
 * Result codes of Pandora calls, with the service's numeric code.
 */
public enum PandoraResult {
    SUCCESS(0),
    MAINTENANCE_MODE(1),
    READ_ONLY_MODE(1000),
    USER_NOT_ACTIVE(1003),
    INVALID_CREDENTIALS(1002),
    STATION_DOES_NOT_EXIST(1006),
    LICENSING_RESTRICTIONS(12),
    SKIP_LIMIT_REACHED(1039),
    ERROR_DEVICE_DISABLED(1034),
    PARTNER_NOT_SUPPORTED(1013),
    ALREADY_SELECTED(1050),
    PLAYBACK_ERROR(2000),
    CONNECTION_TIMEOUT(2001),
    UNKNOWN_ERROR(2002);

    private final int code;

    PandoraResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The position of this result's message in the error message list.
     */
    public int getErrorIndex() {
        return ordinal();
    }
}
