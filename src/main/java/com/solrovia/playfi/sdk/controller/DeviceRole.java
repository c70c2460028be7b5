package com.solrovia.playfi.sdk.controller;

/**
 * Role of a speaker: a speaker of its own or a receiver that drives other speakers.
 */
public enum DeviceRole {
	SPEAKER,
	RECEIVER
}
