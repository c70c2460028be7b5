package com.solrovia.playfi.sdk.controller;

/**
 * Learns about the controller's errors; the controller keeps a list of them.
 */
interface ErrorListener {
}
