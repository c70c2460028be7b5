package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate Queueing of sources.
 */
@Deprecated
public interface DeprecatedQueueController extends BasePlayerListener {

  /**
   * Determines if the queue controller can queue on the given device and zone.
   *
   * @param device device to check.
   * @param zone   the zone this should be played on.
   * @return true if the controller can queue for that zone and device.
   */
  boolean canQueueOnDevice(PlayFiDevice2 device, Zone zone);

  /**
   * Requests that a source be queued on the provided {@link Zone}.
   *
   * @return true if the source was queued.
   */
  boolean queueSource(PlaybackSource source, Zone zone, boolean enable);

  /**
   * Clears the queue of the provided zone.
   */
  void clearQueue(Zone zone);

  /**
   * Returns the count of items in the queue
   */
  int getQueueSize(Zone zone);

  /**
   * Returns a boolean indicating the empty/non-empty state of the playback queue.
   *
   * @param zone The {@link Zone} for which we want to check the queue state.
   *
   * @return {@code true} if the playback queue is empty; {@code false} otherwise.
   */
  boolean isQueueEmpty(Zone zone);
}
