package com.solrovia.playfi.sdk.setup;

/**
 * Where the setup of one speaker stands: a chosen speaker waits until the registry hands it the
 * network, and ends COMPLETED when it took the network or FAILURE when it couldn't.
 */
public enum SetupState {
	WAITING_TO_CONNECT,
	CONNECTING_TO_DEVICE,
	CONNECTED_TO_DEVICE,
	SENDING_WIFI_DATA,
	COMPLETED,
	FAILURE
}
