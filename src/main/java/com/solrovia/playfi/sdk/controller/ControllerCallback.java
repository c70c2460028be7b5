package com.solrovia.playfi.sdk.controller;

/**
 * Receives the controller's own callbacks; the controller keeps one.
 */
interface ControllerCallback {
}
