package com.solrovia.playfi.sdk.player;

/**
 * What a source allows the player to do for a play, next or previous request.
 */
public interface PlaybackAction {

  /** @return true if the request may go ahead. */
  boolean isAllowed();
}
