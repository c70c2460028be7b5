package com.solrovia.playfi.sdk.player;

/**
 * The answer of {@link PlayerManager#dispatch} when the player allows what was asked.
 */
public final class SuccessfulAction implements PlaybackAction {
  public static final SuccessfulAction INSTANCE = new SuccessfulAction();

  private SuccessfulAction() {
  }

  @Override
  public boolean isAllowed() {
    return true;
  }
}
