package com.solrovia.playfi.sdk.player;

/**
 * The answer of a source to a forward (next item) request.
 */
public final class ForwardAction implements PlaybackAction {

  private final boolean allowed;

  public ForwardAction(boolean allowed) {
    this.allowed = allowed;
  }

  @Override
  public boolean isAllowed() {
    return allowed;
  }
}
