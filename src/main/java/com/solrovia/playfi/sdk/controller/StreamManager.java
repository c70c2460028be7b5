package com.solrovia.playfi.sdk.controller;

/**
 * Manages the audio streams of the zones; the controller keeps one.
 */
class StreamManager {
}
