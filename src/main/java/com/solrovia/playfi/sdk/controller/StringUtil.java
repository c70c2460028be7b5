package com.solrovia.playfi.sdk.controller;

/**
 * Text helpers for names sent to the speakers.
 */
final class StringUtil {

	private StringUtil() {
	}

	/** @return the text without control characters and without leading and trailing blanks; "" for null */
	static String sanitize(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isISOControl(c)) {
				result.append(c);
			}
		}
		return result.toString().trim();
	}
}
