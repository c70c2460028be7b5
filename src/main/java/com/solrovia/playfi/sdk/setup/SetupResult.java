package com.solrovia.playfi.sdk.setup;

/**
 * Outcome of handing a speaker the home network to join.
 */
public enum SetupResult {
	SUCCESS,
	FAILURE
}
