package com.solrovia.playfi.sdk.player;

/**
 * Errors that a zone reports while it streams.
 */
public enum MediaErrorCode {
  MEDIA_ERROR_NONE,
  MEDIA_ERROR_UNKNOWN,
  MEDIA_ERROR_FORBIDDEN,
  MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME,
  MEDIA_ERROR_END_OF_STREAM
}
