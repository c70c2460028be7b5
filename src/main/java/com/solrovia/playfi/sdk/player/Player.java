package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * A music source's own player, which keeps a queue and starts its tracks on a zone.
 */
public interface Player {

  PlaybackAction startPlayback(PlaybackSource source, Zone zone);

  void stop();

  boolean playFromQueue(PlaybackSource source, boolean resetPosition, Zone zone);

  boolean previous(PlaybackSource source, boolean resetPosition, Zone zone);

  PlaybackAction next(PlaybackSource source, boolean resetPosition, Zone zone);

  void pause();

  void resume();

  void toggleShuffle();

  boolean isShuffleEnabled();

  RepeatMode getRepeatMode();

  boolean startSession(PlaybackSource source, Zone zone, boolean display);

  String getStreamUrl(String streamUrl, PlaybackSource source);
}
