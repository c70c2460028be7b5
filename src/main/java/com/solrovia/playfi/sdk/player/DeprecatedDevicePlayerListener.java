/*
 * Deprecated listener contract for a playback source. Through it, the player can ask whether the
 * source is available and switch it on or off. It can also check whether the source can play on a
 * device in a user's zone, hand it a source to play, and check whether a zone is ready.
 * handleSource also says whether a skip triggered the request.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface for receiving DeprecatedPlayback callbacks.
 */
@Deprecated
public interface DeprecatedDevicePlayerListener extends BasePlayerListener {

  /**
   * Checks if the player is available.
   *
   * @return true if available.
   */
  boolean isAvailable();

  /**
   * Sets the available status of the player.
   *
   * @param isAvailable If true, the playback sources are intended to be used.
   */
  void setActive(boolean isAvailable);

  /**
   * Checks if the local service can play on the supplied device.
   *
   * @param device   The target device for this source.
   * @param userZone The zone chosen that the playback should act on.
   * @return true if playback on the device is possible.
   */
  boolean canPlayOnDevice(final PlayFiDevice2 device, final Zone userZone);

  /**
   * Handles the given source on the given zone.
   *
   * @param source   The source to be handled.
   * @param userZone The zone to play the source on.
   * @param isSkip   If this source was requested by a skip command.
   * @return true if the service has handled the source.
   */
  boolean handleSource(PlaybackSource source, Zone userZone, boolean isSkip);

  /**
   * Unlike canPlayOnDevice, this check takes the zone alone, with no device argument.
   */
  boolean isZoneReady(Zone userZone);


}
