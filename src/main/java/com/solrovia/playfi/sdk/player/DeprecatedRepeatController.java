/*
 * Deprecated repeat-control contract. A listener turns repeat on or off for a playback source in a
 * zone, reports whether repeat is active and which RepeatMode applies, and offers release and
 * reset hooks.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate repeat playback(s).
 *
 */
@Deprecated
public interface DeprecatedRepeatController extends BasePlayerListener {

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
   * release and reset take no arguments, so they act on the controller as a whole rather than on a
   * single zone or source.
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
