package com.solrovia.playfi.sdk.controller;

/**
 * Maker of a speaker, as far as its voice assistant setup differs.
 */
public enum AlexaPartner {
	UNKNOWN,
	SOLROVIA,
	DISH,
	DTS,
	DEFINITIVE,
	PHILIPS,
	POLK_OMNI,
	PORSCHE
}
