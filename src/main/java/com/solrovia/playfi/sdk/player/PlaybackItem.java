package com.solrovia.playfi.sdk.player;

/**
 * The item that a zone plays.
 */
interface PlaybackItem {
}
