package com.solrovia.playfi.sdk.controller;

/**
 * Learns when the phone's Wi-Fi network changes.
 */
class SSIDChangeReceiver {
}
