package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Told when a zone's stream fails.
 */
public interface PlayerErrorListener {

  void onError(Zone zone, PlaybackSource source, PlayerError error);
}
