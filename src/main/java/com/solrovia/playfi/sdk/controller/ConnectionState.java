package com.solrovia.playfi.sdk.controller;

/**
 * Outcome of checking the connection to the primary speaker of a zone.
 */
public enum ConnectionState {
	STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE,
	PRIMARY_PLAYFI_DEVICE_LOST,
	WIFI_LOST_OR_ACCESS_POINT_CHANGED
}
