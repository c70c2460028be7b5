package com.solrovia.playfi.sdk.controller;

/**
 * A Wi-Fi network that a speaker being set up can join: its name, its security, the access
 * point's address (BSSID) when known, and the password that the user gave for it.
 */
public class DeviceSearchCallback {

	private final String name;

	private SecurityType securityType;

	private String bssid;

	private String password;

	public DeviceSearchCallback(String name, SecurityType securityType) {
		this.name = name;
		this.securityType = securityType;
	}

	public String getName() {
		return name;
	}

	public String getNetworkName() {
		return name;
	}

	public SecurityType getSecurityType() {
		return securityType;
	}

	public void setSecurityType(SecurityType securityType) {
		this.securityType = securityType;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
