package com.solrovia.playfi.sdk.controller;

/**
 * Maker of a speaker, as far as its voice assistant setup differs.
 */
public enum AlexaPartner {
	UNKNOWN,
	SOLROVIA,
	DISH,
	DTS,
	DEFINITIVE,
	PHILIPS,
	POLK_OMNI,
	PORSCHE,
	KLIPSCH;

	/** @return the maker's name as shown to the user, e.g. "Polk Omni" */
	public String getDisplayName() {
		StringBuilder name = new StringBuilder();
		for (String word : name().split("_")) {
			name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase(java.util.Locale.US));
		}
		return name.toString();
	}

	/** @return the package of the maker's own app, named as this app is (com.dish.playfi) */
	public String getPackageName() {
		return "com." + name().toLowerCase(java.util.Locale.US).replace("_", "") + ".playfi";
	}
}
