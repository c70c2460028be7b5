package com.solrovia.playfi.validation;

/**
 * An enum that will store the error codes in case of validation failure. Add new error codes into this enum as needed.
 */
public enum ValidationResult {
    /**
     * NO_ERROR is the only success value. Java assigns ordinals in declaration order, so new codes
     * added at the end keep the ordinals of existing codes unchanged.
     */
    NO_ERROR, //The track is valid and can be cast
    FILE_SIZE_TOO_SMALL, //The track is too small to be a valid track
    AUDIO_DURATION_TOO_SHORT, //The track has too short a duration.
    BIT_RATE_NOT_SUPPORTED, //Bit rate is not supported
    SAMPLE_RATE_NOT_SUPPORTED, //The sample rate is not supported
    NUMBER_OF_CHANNELS_NOT_SUPPORTED, //The number of channels is not supported
    BIT_DEPTH_NOT_SUPPORTED, //The bit depth is not supported
    UNKNOWN_FILE_FORMAT, //The file format is unknown to the PlayFi SDK
    UNSUPPORTED_FILE_FORMAT, //The file format is not supported by the PlayFi SDK
    INVALID_URL, //The track's URL could not be parsed / invalid URL
    ERROR_IN_CHECKTYPE, //There was an error when reading the track metadata
    INVALID_METADATA, //The metadata was not provided or was invalid
    PLAYER_IS_BUSY, //PlayFi is busy serving another request.
    COULD_NOT_CONNECT_TO_STREAMING_SERVER, //For any connection timeouts / errors with streaming server
    UNSUPPORTED, //For cases when track is not supported
    END_OF_PLAY_QUEUE, //For cases when Play Queue is exhausted
    MAX_TRACK_SKIP //For cases when skip track threshold is exhausted (Mainly for auto skip)
}
