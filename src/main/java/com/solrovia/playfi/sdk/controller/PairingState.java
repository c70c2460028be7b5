package com.solrovia.playfi.sdk.controller;

/**
 * Pairing state of a zone, from searching for speakers to streaming to them.
 */
public enum PairingState {
	ZONE_NOT_PAIRED,
	SEARCHING_FOR_PLAYFI_DEVICES_STATE,
	PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE,
	ATTEMPTING_TO_PAIR_STATE,
	PAIRED_NOT_STREAMING_STATE,
	PAIRED_CURRENTLY_STREAMING_STATE,
	PAIRED_STREAMING_PAUSED_STATE
}
