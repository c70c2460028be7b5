package com.solrovia.playfi.sdk.controller;

/**
 * Error state of a zone.
 */
public enum ErrorCode {
	NO_ERROR,
	NO_INTERNET_CONNECTION,
	PLAYFI_PLAYBACK_ERROR
}
