package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate Queueing of sources.
 */
@Deprecated
public interface DeprecatedQueueControllerC extends BasePlayerListener, UrlChecker {

  /**
   * Requests that a source be queued on the provided {@link Zone}.
   *
   * @return true if the source was queued.
   */
  boolean queueSource(PlaybackSource source, Zone zone, boolean enable);

  /**
   * Callback for when the queue of the zone has changed.
   *
   * @param zone The zone whose queue changed.
   */
  void onQueueChanged(Zone zone);
}
