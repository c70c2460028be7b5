package com.solrovia.playfi.sdk.controller;

/**
 * Learns when the host that a zone plays from changes; the controller keeps a list of them.
 */
interface HostListener {
}
