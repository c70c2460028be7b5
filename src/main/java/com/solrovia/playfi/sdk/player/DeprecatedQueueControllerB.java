package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate Queueing of sources.
 *
 */
@Deprecated
public interface DeprecatedQueueControllerB extends BasePlayerListener, UrlChecker {
  /**
   * Determines if the queue controller can queue a source on a {@link PlayFiDevice2}.
   *
   * @param device device to check.
   */
  boolean canQueue(PlayFiDevice2 device);

  /**
   * Requests that a source be queued on the provided {@link Zone}.
   *
   * @return true if the source was queued.
   */
  boolean queueSource(PlaybackSource source, Zone zone, boolean nextSong);

  /**
   * Whether the queue is enabled for the zone.
   */
  boolean isQueueEnabled(Zone zone);
}
