package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlaySessionType;

/**
 * Describes a music source to the player: which source it is and which controls it allows. Each
 * music service hands its audio sources to the player through its manager.
 */
public interface AudioSource {

  /** @return the source described. */
  PlaybackSource getSource();

  /** @return true if the source can be paused and resumed. */
  boolean supportsPlayPause();

  /** @return true if the source can go to the previous track in the given session. */
  boolean supportsPrevious(PlaySessionType sessionType);

  /** @return true if the source can go to the next track in the given session. */
  boolean supportsNext(PlaySessionType sessionType);
}
