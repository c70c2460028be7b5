package com.solrovia.playfi.sdk.controller;

/**
 * Receives the results of the music services' requests; the controller keeps a list of them.
 */
public interface ServiceCallback {
}
