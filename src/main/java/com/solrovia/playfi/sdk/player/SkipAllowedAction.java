package com.solrovia.playfi.sdk.player;

/**
 * A playback action of a source that lets the user skip.
 */
interface SkipAllowedAction extends PlaybackAction {
}
