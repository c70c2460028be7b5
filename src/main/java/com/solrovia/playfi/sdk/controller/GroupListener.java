package com.solrovia.playfi.sdk.controller;

/**
 * Learns when the speaker groups change; the controller keeps a list of them.
 */
interface GroupListener {
}
