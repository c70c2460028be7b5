package com.solrovia.playfi.sdk.controller;

/**
 * How a speaker is connected to the network.
 */
public enum ConnectionType {
	WIRED,
	WIRELESS_2_4_G,
	WIRELESS_5_G,
	OTHER_NETWORK_TYPE;

	private String label = "";

	/** @return the name that the speaker reported for its network */
	public String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}
}
