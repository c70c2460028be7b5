package com.solrovia.playfi.sdk.controller;

/**
 * Learns about the requests that the controller sends; the controller keeps a list of them.
 */
interface RequestListener {
}
