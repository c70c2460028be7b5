/*
 * Deprecated repeat-control contract, like DeprecatedRepeatController but with an extra
 * isZoneSupported check. A listener toggles repeat for a source in a zone, reports whether repeat
 * is active and its RepeatMode, says whether a given zone is supported, and provides argument-less
 * release and reset hooks.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate repeat playback(s).
 *
 */
@Deprecated
public interface DeprecatedRepeatControllerC extends BasePlayerListener {

  /**
   * Requests repeat playback of content associated to the specified {@link PlaybackSource}.
   *
   * @param  type The {@link PlaybackSource} to repeat.
   * @param zone  The {@link Zone} that shall be used to repeat content.
   * @return {@code true} if successful; otherwise {@code false}.
   */
  boolean setRepeatForSource(PlaybackSource type, Zone zone, boolean enable);

  /**
   * Gets a value indicating whether the repeat playback is active.
   *
   * @return {@code true} if repeat is active; otherwise {@code false}.
   */
  boolean isRepeatActive();

  /**
   * @param zone The {@link Zone} to check.
   * @return {@code true} if supported; otherwise {@code false}.
   */
  boolean isZoneSupported(Zone zone);

  /**
   * Gets the state of the repeat mode.
   *
   * @return The {@link RepeatMode}.
   */
  RepeatMode getRepeatMode();

  void release();

  void reset();

}
