package com.solrovia.playfi.sdk.controller;

/**
 * Learns about changes of the controller's status; the controller keeps a list of them.
 */
interface StatusListener {
}
