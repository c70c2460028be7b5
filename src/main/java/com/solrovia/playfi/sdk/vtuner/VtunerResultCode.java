package com.solrovia.playfi.sdk.vtuner;

/**
 * Result codes of vTuner calls.
 */
public enum VtunerResultCode {
    SUCCESS,
    INVALID_PARAMS,
    NOT_FOUND,
    NETWORK_ERROR,
    PLAYBACK_ERROR,
    UNKNOWN_ERROR
}
