package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface for receiving artwork callbacks.
 */
public interface MetadataListener {

  /**
   * Callback for changes in artwork.
   *
   * @param zone      The {@link Zone} that was associated to the playback session.
   * @param type      The {@link PlaybackSource} that provided the metadata.
   * @param artwork   The {@link Bitmap} image.
   * @param isDefault Flag to indicate that the Artwork is the default one.
   */
  void onArtworkChanged(final Zone zone, final PlaybackSource type,
                        final Bitmap artwork, final boolean isDefault);
}
