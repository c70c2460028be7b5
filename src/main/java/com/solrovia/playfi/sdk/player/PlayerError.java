package com.solrovia.playfi.sdk.player;

/**
 * The result of a play request. The first constants follow
 * {@link com.solrovia.playfi.validation.ValidationResult} in the same order, as the service
 * players map one to the other by ordinal.
 */
public enum PlayerError {
  NO_ERROR,
  FILE_SIZE_TOO_SMALL,
  AUDIO_DURATION_TOO_SHORT,
  BIT_RATE_NOT_SUPPORTED,
  SAMPLE_RATE_NOT_SUPPORTED,
  NUMBER_OF_CHANNELS_NOT_SUPPORTED,
  BIT_DEPTH_NOT_SUPPORTED,
  UNKNOWN_FILE_FORMAT,
  UNSUPPORTED_FILE_FORMAT,
  INVALID_URL,
  ERROR_IN_CHECKTYPE,
  INVALID_METADATA,
  PLAYER_IS_BUSY,
  COULD_NOT_CONNECT_TO_STREAMING_SERVER,
  UNSUPPORTED,
  END_OF_PLAY_QUEUE,
  MAX_TRACK_SKIP,
  CHECKTYPE_FORBIDDEN_URL
}
