package com.solrovia.playfi.sdk.player;

/**
 * The answers that a source gives when the player asks whether it may start, skip or go back.
 */
public enum PlaybackPolicy implements PlaybackAction {
  DEFAULT(true),
  ALLOWED(true),
  ENABLED(true),
  RESTART(true),
  RESTART_ONLY(true),
  RESTRICTED(false),
  NOT_ALLOWED(false),
  DISABLED(false),
  BLOCKED(false),
  NEXT_DISABLED(false),
  PREVIOUS_DISABLED(false),
  SKIP_LIMIT_REACHED(false),
  END_OF_QUEUE(false);

  private final boolean allowed;

  PlaybackPolicy(boolean allowed) {
    this.allowed = allowed;
  }

  @Override
  public boolean isAllowed() {
    return allowed;
  }
}
