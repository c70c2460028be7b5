package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Told when a zone's track changes.
 */
public interface TrackChangeListener {

  void onTrackChanged(Zone zone, Song song);
}
