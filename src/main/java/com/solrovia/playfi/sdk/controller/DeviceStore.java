package com.solrovia.playfi.sdk.controller;

/**
 * Store of the speakers that the controller knows; the controller keeps one.
 */
class DeviceStore {
}
