package com.solrovia.playfi.sdk.controller;

/**
 * Repeat mode of a zone's playback.
 */
public enum RepeatMode {
	REPEAT_OFF,
	REPEAT_ALL,
	REPEAT_ONE
}
