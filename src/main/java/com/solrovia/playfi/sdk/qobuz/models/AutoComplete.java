/*
 * One search suggestion.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Holds a single suggestion in label, which stays null until setLabel is called; no other data is
 * kept.
 */
public class AutoComplete implements Serializable {
	private static final long serialVersionUID = 1L;
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
