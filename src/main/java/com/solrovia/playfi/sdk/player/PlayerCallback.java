package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Callback for a change of the music source that a zone plays.
 */
public interface PlayerCallback {

  void onAudioContentSourceChanged(Zone zone, PlaybackSource previousSource, PlaybackSource source);
}
