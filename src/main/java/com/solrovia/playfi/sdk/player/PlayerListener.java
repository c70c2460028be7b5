package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface for receiving PlayerEvent callbacks.
 */
public interface PlayerListener {

  /**
   * Callback for when an event occurs.
   *
   * @param  mZone   The {@link Zone} that was associated to the playback session.
   * @param  mSource The {@link PlaybackSource} of the event.
   * @param  mPlayerEvent {@link PlayerEvent}
   */
  void onEvent(final Zone mZone, final PlaybackSource mSource, final PlayerEvent mPlayerEvent);
}
