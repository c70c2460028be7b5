package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * The player of the Deezer source on a zone, as the service hands it to the player: besides the
 * requests of every source, the Deezer queue's own (play now, next, shuffle, the stream URL).
 */
public interface DeezerHandler extends SourceHandler {

  /** @return whether the item may be played on the zone. */
  PlaybackAction getPlayable(PlaybackSource item, Zone zone);

  /** Plays the queue's current item on the zone at once. */
  PlaybackAction playNow(PlaybackSource item, boolean playNow, Zone zone);

  void clearQueue();

  /** Goes on to the next item of the queue. */
  void next();

  boolean playWithOptions(PlaybackSource item, Zone zone, boolean alwaysAddToQueue);

  boolean canPlay(PlaybackSource item, boolean playNow, Zone zone);

  void toggleShuffle();

  boolean isShuffleEnabled();

  /** @return the full stream URL of a partial one. */
  String resolveUrl(String partialUrl, PlaybackSource item);
}
