package com.solrovia.playfi.sdk.controller;

/**
 * Learns about changed settings of a surround set.
 */
public interface Attributes {

	void onAttributesChanged(HomeTheaterConfig config, String action);
}
