/*
 * Callback contract reporting a player state change for a zone and a source, together with a
 * MediaErrorCode.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface for player state callbacks.
 */
public interface PlayerStateListener {

  void onStateChanged(final Zone zone, final PlaybackSource type, final MediaErrorCode errorCode);

}
