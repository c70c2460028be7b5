package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of one controller session: the lines appended to it, newest last, up to 500.
 */
class SessionLog {

	private final List<String> lines = new ArrayList<>();

	synchronized void append(String line) {
		if (lines.size() == 500) {
			lines.remove(0);
		}
		lines.add(line);
	}

	synchronized List<String> getLines() {
		return new ArrayList<>(lines);
	}
}
