package com.solrovia.playfi.sdk.player;

/**
 * Audio formats of a stream, as the speakers name them.
 */
public enum InputFormat {
  INPUT_FORMAT_UNKNOWN,
  INPUT_FORMAT_MP3,
  INPUT_FORMAT_AAC,
  INPUT_FORMAT_HIGH_RESOLUTION_AAC,
  INPUT_FORMAT_M4A,
  INPUT_FORMAT_M4A_ALAC,
  INPUT_FORMAT_FLAC,
  INPUT_FORMAT_WAV,
  INPUT_FORMAT_AIFF,
  INPUT_FORMAT_PCM,
  INPUT_FORMAT_HLS,
  INPUT_FORMAT_HLS_SXM,
  INPUT_FORMAT_DASH,
  INPUT_FORMAT_RTMP,
  INPUT_FORMAT_ENCRYPTED,
  INPUT_FORMAT_NOT_SUPPORTED,
  INPUT_FORMAT_CHECKTYPE_TIMEOUT,
  INPUT_FORMAT_CHECKTYPE_FORBIDDEN_URL;

  /** @return the number by which the speakers' streamer knows the format. */
  public int getNativeId() {
    return ordinal();
  }

  /** @return the format with the given ordinal, or {@link #INPUT_FORMAT_UNKNOWN}. */
  public static InputFormat fromValue(int value) {
    InputFormat[] formats = values();
    return value >= 0 && value < formats.length ? formats[value] : INPUT_FORMAT_UNKNOWN;
  }
}
