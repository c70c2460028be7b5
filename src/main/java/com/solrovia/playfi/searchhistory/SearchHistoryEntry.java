/*
 * Holds one history row's term and tab index; toString returns only the term, which may be null.
 */
package com.solrovia.playfi.searchhistory;

public class SearchHistoryEntry {
	private String term;
	private int tabIndex;

	public String getTerm() {
		return term;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	@Override
	public String toString() {
		return this.term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}
