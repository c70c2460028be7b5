package com.solrovia.playfi.sdk.controller;

/**
 * Decides which requests of the music services the controller passes on; the controller keeps a list of them.
 */
public interface ServiceRequestFilter {
}
