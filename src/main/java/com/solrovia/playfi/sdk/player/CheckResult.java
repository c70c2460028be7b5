/*
 * Deprecated stream-format hint, turned into an InputFormat by toInputFormat.
 */
package com.solrovia.playfi.sdk.player;

/**
 * Stream format hints, mapped to {@link InputFormat} by {@link #toInputFormat}.
 */
@Deprecated
public enum CheckResult {
  DASH,
  HLS,
  UNKNOWN;

  protected static InputFormat toInputFormat(CheckResult hint) {
    // A null hint throws NullPointerException here, from the switch.
    switch (hint) {
      case DASH:
        return InputFormat.INPUT_FORMAT_DASH;
      case HLS:
        return InputFormat.INPUT_FORMAT_HLS;
      // UNKNOWN, and any constant without its own case, maps to INPUT_FORMAT_UNKNOWN.
      default:
        return InputFormat.INPUT_FORMAT_UNKNOWN;
    }
  }
}
