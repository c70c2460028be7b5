package com.solrovia.playfi.sdk.controller;

/**
 * The zones a controller can stream to: four listening zones and the redistribution, rear channel and remote control zones.
 */
public enum Zone {
	ZONE_0,
	ZONE_1,
	ZONE_2,
	ZONE_3,
	REDISTRIBUTION_ZONE,
	REAR_CHANNEL_ZONE,
	REMOTE_CONTROL_ZONE
}
