package com.solrovia.playfi.sdk.controller;

/**
 * Learns when the search for speakers finds or loses one; the controller keeps a list of them.
 */
interface DiscoveryListener {
}
