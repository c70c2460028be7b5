package com.solrovia.playfi.sdk.controller;

/**
 * Security of a Wi-Fi network.
 */
public enum SecurityType {
	NONE,
	WEP,
	WEP_SHARED,
	WPA,
	WPA_PSK,
	WPA2
}
