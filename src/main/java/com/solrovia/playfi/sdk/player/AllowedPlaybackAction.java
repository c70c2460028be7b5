package com.solrovia.playfi.sdk.player;

/**
 * A playback action that the source allows now (a Pandora skip within the station's limit).
 */
public interface AllowedPlaybackAction extends PlaybackAction {
}
