package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * This object is returned by calling {@link JukeManager#getSearchTerms(String)}. It is used during music search operations.
 *
 */
public class JukeSearchTerm implements Serializable {
	
	private static final long serialVersionUID = 3368126858521357666L;
	
	private String searchTerm;
	
	private String searchType;
	
	/**
	 * @return the searchTerm
	 */
	public String getSearchTerm() {
		return searchTerm;
	}
	
	/**
	 * @return the searchType
	 */
	public String getSearchType() {
		return searchType;
	}
	
	/**
	 * @param aSearchTerm the searchTerm to set
	 */
	public void setSearchTerm(String aSearchTerm) {
		searchTerm = aSearchTerm;
	}
	
	/**
	 * @param aSearchType the searchType to set
	 */
	void setSearchType(String aSearchType) {
		// Package-private, so only this package sets the type; outside callers can set only the
		// term.
		searchType = aSearchType;
	}

	@Override
	public String toString() {
		// Prints the term alone, without the type, and returns null when no term was set.
		return searchTerm;
	}
}
