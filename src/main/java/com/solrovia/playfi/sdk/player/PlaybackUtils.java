package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Static shortcuts to what a zone plays, for screens that ask without holding the
 * {@link PlayerManager}.
 */
public final class PlaybackUtils {

  private PlaybackUtils() {
  }

  /** @return the source that the zone plays, or NO_MUSIC_SOURCE. */
  /** @return the length in seconds of the zone's track. */
  public static int getDuration(Zone zone) {
    return PlayerManager.getInstance().getDuration(zone);
  }

  /** @return the art of the zone's track (a thumbnail if asked), or null. */
  public static android.graphics.Bitmap getAlbumArt(boolean thumbnail, Zone zone) {
    return PlayerManager.getInstance().getAlbumArt(thumbnail, zone);
  }

  public static PlaybackSource getPlaybackSource(Zone zone) {
    return PlayerManager.getInstance().getPlaybackSource(zone);
  }

  public static boolean isPlaying(Zone zone) {
    return PlayerManager.getInstance().isPlaying(zone);
  }

  public static boolean isPaused(Zone zone) {
    return PlayerManager.getInstance().isPaused(zone);
  }

  public static boolean hasNextTrack(Zone zone) {
    return PlayerManager.getInstance().hasNext(zone);
  }

  public static boolean hasPreviousTrack(Zone zone) {
    return PlayerManager.getInstance().hasPrevious(zone);
  }

  /** @return the playback position in the zone's track. */
  public static int getPosition(Zone zone) {
    return PlayerManager.getInstance().getPosition(zone);
  }
}
