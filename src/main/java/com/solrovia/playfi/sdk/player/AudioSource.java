package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.Zone;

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

  /** @return the name shown for the source. */
  default String getName() {
    final PlaybackSource source = getSource();
    return source == null ? null : source.getName();
  }

  /** @return true if the source can play in the given session. */
  default boolean supports(PlaySessionType sessionType) {
    return true;
  }

  /** @return true if play and pause is one toggle for the source. */
  default boolean isToggleOn() {
    return supportsPlayPause();
  }

  /** @return true if the source's tracks can be sought. */
  default boolean isTrackSeekable() {
    return canSeek();
  }

  default boolean canSeek() {
    return false;
  }

  default boolean canSkipForward(PlaySessionType sessionType) {
    return supportsNext(sessionType);
  }

  default boolean canSkipBackward(PlaySessionType sessionType) {
    return supportsPrevious(sessionType);
  }

  default boolean isNextTrackSupported(PlaySessionType sessionType) {
    return supportsNext(sessionType);
  }

  default boolean isPreviousTrackSupported(PlaySessionType sessionType) {
    return supportsPrevious(sessionType);
  }

  /** @return true if the source's service handles the zone's playback itself. */
  default boolean hasZonePlaybackHandler(Zone zone) {
    return false;
  }

  /** @return true if the source keeps a media session for the zone. */
  default boolean hasMediaState(Zone zone) {
    return false;
  }

  /** @return true if the source reports the zone's paired state. */
  default boolean reportsPairedState() {
    return false;
  }
}
