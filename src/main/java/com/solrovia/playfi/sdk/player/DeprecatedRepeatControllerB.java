/*
 * Deprecated repeat-control contract with the same members as DeprecatedRepeatController:
 * setRepeatForSource per source and zone, isRepeatActive, getRepeatMode, and the argument-less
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
public interface DeprecatedRepeatControllerB extends BasePlayerListener {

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
   * Like reset below, this takes no zone or source and applies to the whole controller.
   */
  void release();

  void reset();

  /**
   * Gets the state of the repeat mode.
   *
   * @return The {@link RepeatMode}.
   */
  RepeatMode getRepeatMode();

}
