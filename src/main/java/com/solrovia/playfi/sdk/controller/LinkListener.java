package com.solrovia.playfi.sdk.controller;

/**
 * Learns when speakers are linked or unlinked; the controller keeps a list of them.
 */
interface LinkListener {
}
