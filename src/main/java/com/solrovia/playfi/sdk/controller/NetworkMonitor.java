package com.solrovia.playfi.sdk.controller;

/**
 * Watches the network for the controller; the Wi-Fi connection itself is followed by
 * {@link WifiConnectionMonitor}.
 */
class NetworkMonitor {
}
