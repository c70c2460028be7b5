package com.solrovia.playfi.sdk.controller;

/**
 * Security of a Wi-Fi network.
 */
public enum SecurityType {
	NONE,
	WEP,
	WEP_SHARED,
	WPA,
	WPA_PSK,
	WPA2;

	/** @return the code of the security: its place in this list (NONE is 0) */
	public int getCode() {
		return ordinal();
	}

	/** @return the name of the security as shown to the user */
	public String getDisplayName() {
		switch (this) {
			case NONE:
				return "None";
			case WEP:
			case WEP_SHARED:
				return "WEP";
			case WPA_PSK:
				return "WPA PSK";
			case WPA2:
				return "WPA2 PSK";
			default:
				return "WPA";
		}
	}
}
