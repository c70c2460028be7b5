package com.solrovia.playfi.sdk.controller;

/**
 * A speaker that the controller has known, by id.
 */
class KnownDevice {
}
