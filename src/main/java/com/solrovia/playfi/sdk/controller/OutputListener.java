package com.solrovia.playfi.sdk.controller;

/**
 * Learns when a speaker's outputs change; the controller keeps a list of them.
 */
interface OutputListener {
}
