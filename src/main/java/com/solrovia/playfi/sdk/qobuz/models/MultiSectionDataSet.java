/*
 * What a screen of several sections shows: discover content or search results.
 */
package com.solrovia.playfi.sdk.qobuz.models;

public class MultiSectionDataSet implements java.io.Serializable {
	private DiscoverDataSet discoverDataSet;
	private SearchDataSet searchDataSet;

	public DiscoverDataSet getDiscoverDataSet() {
		return discoverDataSet;
	}

	public void setDiscoverDataSet(DiscoverDataSet discoverDataSet) {
		this.discoverDataSet = discoverDataSet;
	}

	public SearchDataSet getSearchDataSet() {
		return searchDataSet;
	}

	public void setSearchDataSet(SearchDataSet searchDataSet) {
		this.searchDataSet = searchDataSet;
	}

	/** @return the number of sections that hold data. */
	public int size() {
		return (discoverDataSet != null ? 1 : 0) + (searchDataSet != null ? 1 : 0);
	}
}
