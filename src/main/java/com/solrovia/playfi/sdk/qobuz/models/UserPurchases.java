/*
 * The albums and tracks a user bought.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

public class UserPurchases implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Albums and tracks are separate pages, each null until set. TrackDataSet reports 0 for a page
	 * without items, but a missing trackDataSet is still null here.
	 */
	private AlbumDataSet albumDataSet;
	private TrackDataSet trackDataSet;

	public AlbumDataSet getAlbumDataSet() {
		return albumDataSet;
	}

	public void setAlbumDataSet(AlbumDataSet albumDataSet) {
		this.albumDataSet = albumDataSet;
	}

	public TrackDataSet getTrackDataSet() {
		return trackDataSet;
	}

	public void setTrackDataSet(TrackDataSet trackDataSet) {
		this.trackDataSet = trackDataSet;
	}
}
