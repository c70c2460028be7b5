package com.solrovia.playfi.sdk.player;

/**
 * A playback action of a source that handles the media session itself.
 */
interface MediaHandler extends PlaybackAction {
}
