package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Makes a music source's player ready for a zone and says whether it can resume there.
 */
public interface PlayerProvider {

  boolean isSupported(PlaybackSource source, boolean isGroup, Zone zone);

  boolean canResume(PlaybackSource source, boolean isGroup, Zone zone);

  PlaybackAction createPlayer(PlaybackSource source, Zone zone);

  PlaybackAction createPlayerWithFlag(PlaybackSource source, boolean firstConnect, Zone zone);

  void release();

  String getSessionId(String applicationName, PlaybackSource source);

  boolean prepare(PlaybackSource source, Zone zone, boolean isGroup);
}
