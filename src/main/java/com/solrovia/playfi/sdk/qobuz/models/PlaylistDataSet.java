/*
 * One page of playlists.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * One page of a paged playlist listing. The array holds just this page, while offset, limit and
 * total place it in the full list, and no check links them.
 */
public class PlaylistDataSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private Playlist[] items;
	private int offset;
	private int limit;
	/**
	 * Zero until set, as a primitive int.
	 */
	private int total;

	public Playlist[] getItems() {
		return items;
	}

	public void setItems(Playlist[] items) {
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
