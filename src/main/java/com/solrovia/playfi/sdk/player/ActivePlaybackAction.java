package com.solrovia.playfi.sdk.player;

/**
 * A playback action of a source that plays now.
 */
interface ActivePlaybackAction extends PlaybackAction {
}
