package com.solrovia.playfi.sdk.controller;

/**
 * Receives the results of zone and speaker requests.
 */
public interface Handler2 {

	void onZoneResult(String result, Zone zone);

	void onListenerEvent(String deviceId, String status, String method, int error);

	void onListenerStatus(String deviceId, int groupSize);
}
