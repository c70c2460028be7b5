/*
 * One page of artists.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * One page of a paged artist listing. The array holds only this page, and offset, limit and total
 * locate it in the full result; nothing ties the array length to limit.
 */
public class ArtistDataSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private Artist[] items;
	private int offset;
	private int limit;
	/**
	 * Zero until set, as a primitive int.
	 */
	private int total;

	public Artist[] getItems() {
		return items;
	}

	public void setItems(Artist[] items) {
		this.items = items;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
