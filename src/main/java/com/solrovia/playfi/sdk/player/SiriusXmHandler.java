package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * The player of the Sirius Xm source on a zone, as the service hands it to the player: besides the
 * requests of every source, which devices and zones it serves and what it plays there.
 */
public interface SiriusXmHandler extends SourceHandler {

  boolean canHandleItem(PlayFiDevice2 item, Zone zone);

  /** @return what the source allows on the zone, online or not. */
  PlaybackAction getOnlinePlaybackAction(PlaybackSource source, boolean isOnline, Zone zone);

  void release();

  /** @return how the source stands on the zone: 0 idle, 1 buffering, 2 playing. */
  int getStatus(Zone zone);

  boolean isZoneSupported(Zone zone);

  /** @return true if the source plays on the zone (any source when ignoreSource is set). */
  boolean matchesSource(PlaybackSource source, Zone zone, boolean ignoreSource);

  /** @return the name shown for an identity (a channel id). */
  String resolveIdentity(String identity, PlaybackSource source);
}
