/*
 * Deprecated contract for status text: it formats a status string for a zone and gives a name and
 * a description for each playback source.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Provides status texts for zones and playback sources.
 */
@Deprecated
public interface PlayerStatus {

  String formatStatus(Zone userZone, String status);

  String getStatusName(PlaybackSource type);

  String getStatusDescription(PlaybackSource type);

}
