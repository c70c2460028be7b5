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


  /** @return the URL of the image to show for the zone, from the one given. */
  default String resolveImageUrl(Zone userZone, String imageUrl) {
    return imageUrl;
  }

  /** @return the colour that shows the source, or null for the default. */
  default String getAlternateColor(PlaybackSource type) {
    return null;
  }

  /** @return the URL of the art shown when a track of the source has none, or null. */
  default String defaultArtUrl(PlaybackSource type) {
    return null;
  }
}
