package com.solrovia.playfi.sdk.controller;

/**
 * Learns whether a speaker was paired to a zone.
 */
interface PairCallback {

	void onPairResult(boolean paired, String deviceId, int zone);
}
