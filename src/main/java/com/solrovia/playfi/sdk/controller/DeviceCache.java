package com.solrovia.playfi.sdk.controller;

/**
 * Cache of what the controller last learned about the speakers; the controller keeps one.
 */
class DeviceCache {
}
