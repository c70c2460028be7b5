package com.solrovia.playfi.sdk.controller;

/**
 * Learns about volume changes; the controller keeps a list of them.
 */
interface VolumeListener {
}
