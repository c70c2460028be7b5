package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * Something that a session offers, by name, e.g. a command such as "playpause" with its value.
 */
public class SessionResource implements Serializable {

	private final String name;

	private final String value;

	public SessionResource(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** @return whether the resource is on: any value but "0" and "false" */
	public boolean isEnabled() {
		return value != null && !"0".equals(value) && !"false".equalsIgnoreCase(value);
	}
}
