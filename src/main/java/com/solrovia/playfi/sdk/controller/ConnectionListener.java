package com.solrovia.playfi.sdk.controller;

/**
 * Learns when the controller's connection to a zone changes; the controller keeps a list of them.
 */
interface ConnectionListener {
}
