package com.solrovia.playfi.sdk.controller;

/**
 * Manages the music sources of the zones; the controller keeps one.
 */
class SourceManager {
}
