package com.solrovia.playfi.sdk.controller;

/**
 * Learns about the playback of the zones; the controller keeps one.
 */
interface PlaybackListener {
}
