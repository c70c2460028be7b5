/*
 * The featured albums and playlists of the discover screen.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Groups the pages of the discover screen: five album pages and one playlist page sit side by
 * side. Each is independent, and each stays null until its own setter is called.
 */
public class DiscoverDataSet implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each album section is its own AlbumDataSet, so each keeps its own offset, limit and total
	 * and can be paged separately from the others.
	 */
	private AlbumDataSet newReleaseDataSet;
	private AlbumDataSet bestSellersDataSet;
	private AlbumDataSet selectedByQobuzDataSet;
	private AlbumDataSet mostStreamedDataSet;
	private AlbumDataSet pressAwardDataSet;
	/**
	 * The only section holding playlists rather than albums; its art comes from
	 * Playlist.getAlbumArtURI, not from Image.
	 */
	private PlaylistDataSet mostFeaturedPlaylistDataSet;

	public AlbumDataSet getNewReleaseDataSet() {
		return newReleaseDataSet;
	}

	public void setNewReleaseDataSet(AlbumDataSet newReleaseDataSet) {
		this.newReleaseDataSet = newReleaseDataSet;
	}

	public AlbumDataSet getBestSellersDataSet() {
		return bestSellersDataSet;
	}

	public void setBestSellersDataSet(AlbumDataSet bestSellersDataSet) {
		this.bestSellersDataSet = bestSellersDataSet;
	}

	public AlbumDataSet getSelectedByQobuzDataSet() {
		return selectedByQobuzDataSet;
	}

	public void setSelectedByQobuzDataSet(AlbumDataSet selectedByQobuzDataSet) {
		this.selectedByQobuzDataSet = selectedByQobuzDataSet;
	}

	public AlbumDataSet getMostStreamedDataSet() {
		return mostStreamedDataSet;
	}

	public void setMostStreamedDataSet(AlbumDataSet mostStreamedDataSet) {
		this.mostStreamedDataSet = mostStreamedDataSet;
	}

	public AlbumDataSet getPressAwardDataSet() {
		return pressAwardDataSet;
	}

	public void setPressAwardDataSet(AlbumDataSet pressAwardDataSet) {
		this.pressAwardDataSet = pressAwardDataSet;
	}

	public PlaylistDataSet getMostFeaturedPlaylistDataSet() {
		return mostFeaturedPlaylistDataSet;
	}

	public void setMostFeaturedPlaylistDataSet(PlaylistDataSet mostFeaturedPlaylistDataSet) {
		this.mostFeaturedPlaylistDataSet = mostFeaturedPlaylistDataSet;
	}
}
