package com.solrovia.playfi.sdk.controller;

/**
 * Result of a service group negotiation with the speakers.
 */
public enum NegotiationResultEnum {
	SUCCESS,
	FAIL_NOT_CONNECTED,
	FAIL
}
