package com.solrovia.playfi.sdk.controller;

/**
 * Learns when a zone's state changes; the controller keeps a list of them.
 */
interface ZoneStateListener {
}
