package com.solrovia.playfi.sdk.controller;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A surround sound set as the controller lists and configures it: the speakers of its
 * {@link GroupEntry} and its settings ("name=value" pairs, e.g. levels and distances of its
 * speakers).
 */
public class HomeTheaterConfig extends GroupEntry {

	private final Map<String, String> values = new LinkedHashMap<>();

	HomeTheaterConfig(String devices, boolean grouped) {
		super(devices, grouped);
	}

	/** @return the value of a setting, null when the set has none */
	synchronized String getValue(String name) {
		return values.get(name);
	}

	String getAttributeValue(String name) {
		return getValue(name);
	}

	/**
	 * Takes new settings, a list of "name=value" pairs split by ";".
	 * @return whether any setting changed
	 */
	synchronized boolean update(String settings) {
		boolean changed = false;
		if (settings != null) {
			for (String pair : settings.split(";")) {
				int separator = pair.indexOf('=');
				if (separator > 0) {
					String name = pair.substring(0, separator).trim();
					String value = pair.substring(separator + 1).trim();
					changed |= !value.equals(values.put(name, value));
				}
			}
		}
		return changed;
	}
	/** @return the name of the set: that of its front speaker */
	public String getSetupName() {
		return getName();
	}
}
