package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface for receiving progress callbacks.
 *
 */
public interface ErrorListener {


  /**
   * Reports playback progress.
   *
   * @param zone The {@link Zone} that was associated to the playback session.
   * @param type The {@link PlaybackSource} that is being reported on.
   */
  void onProgress(Zone zone, PlaybackSource type, long timeInMillis, long timeoutInMillis);
}
