package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Listener that handles playback sources on a zone.
 *
 */
@Deprecated
public interface DeprecatedSourceListener extends BasePlayerListener {

  /**
   * Handles the given source on the given zone.
   *
   * @param  source The source to be handled.
   * @param  userZone The zone to play the source on.
   * @param  isSkip If this source was requested by a skip command.
   * @return true if the service has handled the source.
   */
  boolean handleSource(PlaybackSource source, Zone userZone, boolean isSkip);
}
