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

  /** @return the URL under which the app's web server serves the zone's file (art on this phone), or null */
  String getHostedFileUrl(Zone userZone, String fileUri);

  /** @return the URL of the art shown when a track of the source has none */
  String getDefaultArtUrl(PlaybackSource type);

  /** @return the URL of the icon of the source's music service */
  String getServiceIconUrl(PlaybackSource type);


  /** @return the URL of the image to show for the zone, from the one given. */
  default String resolveImageUrl(Zone userZone, String imageUrl) {
    return getHostedFileUrl(userZone, imageUrl);
  }

  /** @return the colour that shows the source, or null for the default. */
  default String getAlternateColor(PlaybackSource type) {
    return null;
  }

  /** @return the URL of the art shown when a track of the source has none, or null. */
  default String defaultArtUrl(PlaybackSource type) {
    return getDefaultArtUrl(type);
  }
}
