/*
 * The search suggestions for a partial query.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Wraps the suggestion array as its only field. The setter stores the reference and the getter
 * returns it, so callers see whatever was last set, null included.
 */
public class AutoCompleteDataSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private AutoComplete[] autocomplete;

	public AutoComplete[] getAutocomplete() {
		return autocomplete;
	}

	public void setAutocomplete(AutoComplete[] autocomplete) {
		this.autocomplete = autocomplete;
	}
}
