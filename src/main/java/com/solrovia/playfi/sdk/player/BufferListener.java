package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Told when a zone's stream runs out of buffered audio.
 */
public interface BufferListener {

  void onBufferUnderrun(Zone zone, PlaybackSource source);
}
