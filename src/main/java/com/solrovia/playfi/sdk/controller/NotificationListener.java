package com.solrovia.playfi.sdk.controller;

/**
 * Learns about the speakers' notifications; the controller keeps a list of them.
 */
interface NotificationListener {
}
