package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * A named value that a speaker announces about itself.
 */
public class DeviceAttribute implements Serializable {

	private final String name;

	private final String value;

	DeviceAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
