package com.solrovia.playfi.sdk.player;

/**
 * An item that plays and may be skipped.
 */
interface SkippablePlaybackItem extends PlaybackItem {
}
