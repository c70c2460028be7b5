/*
 * Holds six separately set groups of discover content: three album sets, one playlist set, one
 * track set and one radio set. Every field starts null and stays null until its setter runs, and
 * each getter returns the stored reference. size() adds the lengths of the item arrays inside
 * whichever groups are present. toString prints all six groups through their own toString.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/** 
 * Represents Discover content result sets.
 * 
 */
public class DiscoverResultSet implements Serializable {

	/**
	 * Fixed value that Java serialization uses to match stored instances against this class.
	 */
	private static final long serialVersionUID = -224634273888895311L;
	
	/**
	 * Each of the three AlbumDataSet fields (charts, highlights, newcomers) is counted separately
	 * by size().
	 */
	private AlbumDataSet mAlbumChartsResultSet;
	private PlaylistDataSet mMixTapesPlaylistResultSet;
	private TrackDataSet mTrackChartsResultSet;
	private AlbumDataSet mHighlightsAlbumResultSet;
	private RadioDataSet mRadioResultSet;
	private AlbumDataSet mNewcomersAlbumResultSet;
	
	public AlbumDataSet getAlbumChartsResultSet() {
		return mAlbumChartsResultSet;
	}

	public AlbumDataSet getHighlightsAlbumResultSet() {
		return mHighlightsAlbumResultSet;
	}

	public PlaylistDataSet getMixTapesPlaylistResultSet() {
		return mMixTapesPlaylistResultSet;
	}

	public AlbumDataSet getNewcomersAlbumResultSet() {
		return mNewcomersAlbumResultSet;
	}

	public RadioDataSet getRadioResultSet() {
		return mRadioResultSet;
	}

	public TrackDataSet getTrackChartsResultSet() {
		return mTrackChartsResultSet;
	}

	public void setAlbumChartsResultSet(AlbumDataSet aAlbumChartsResultSet) {
		mAlbumChartsResultSet = aAlbumChartsResultSet;
	}

	public void setHighlightsAlbumResultSet(AlbumDataSet aHighlightsAlbumResultSet) {
		mHighlightsAlbumResultSet = aHighlightsAlbumResultSet;
	}

	public void setMixTapesPlaylistResultSet(PlaylistDataSet aMixTapesPlaylistResultSet) {
		mMixTapesPlaylistResultSet = aMixTapesPlaylistResultSet;
	}

	public void setNewcomersAlbumResultSet(AlbumDataSet aNewcomersAlbumResultSet) {
		mNewcomersAlbumResultSet = aNewcomersAlbumResultSet;
	}

	public void setRadioResultSet(RadioDataSet aRadioResultSet) {
		mRadioResultSet = aRadioResultSet;
	}

	public void setTrackChartsResultSet(TrackDataSet aTrackChartsResultSet) {
		mTrackChartsResultSet = aTrackChartsResultSet;
	}

	/**
	 * Utilizes the count of albums, playlists, tracks and radios to give the total count.
	 * @return the total number of items in all result sets
	 */
	public int size() {
		// A group counts zero when either it or its inner array is null, so an instance with
		// nothing set returns 0. For example, 10 chart albums, a track set whose array is null and
		// 5 radios give 10 + 0 + 5 = 15.
		int size = 0;
		if (mMixTapesPlaylistResultSet != null) {
			Playlist[] tPlaylists = mMixTapesPlaylistResultSet.getPlaylists();
			size += (tPlaylists != null) ? tPlaylists.length : 0;
		}
		if (mTrackChartsResultSet != null) {
			Track[] tTracks = mTrackChartsResultSet.getTracks();
			size += (tTracks != null) ? tTracks.length : 0;
		}
		if (mAlbumChartsResultSet != null) {
			Album[] tAlbums = mAlbumChartsResultSet.getAlbums();
			size += (tAlbums != null) ? tAlbums.length : 0;
		}
		if (mHighlightsAlbumResultSet != null) {
			Album[] tAlbums = mHighlightsAlbumResultSet.getAlbums();
			size += (tAlbums != null) ? tAlbums.length : 0;
		}
		if (mRadioResultSet != null) {
			Radio[] tRadios = mRadioResultSet.getRadios();
			size += (tRadios != null) ? tRadios.length : 0;
		}
		if (mNewcomersAlbumResultSet != null) {
			Album[] tAlbums = mNewcomersAlbumResultSet.getAlbums();
			size += (tAlbums != null) ? tAlbums.length : 0;
		}
		return size;
	}

	@Override
	public String toString() {
		// Nested groups print through their own toString, and an unset group prints as null.
		return "DiscoverResultSet{" +
				"mAlbumChartsResultSet=" + mAlbumChartsResultSet +
				", mMixTapesPlaylistResultSet=" + mMixTapesPlaylistResultSet +
				", mTrackChartsResultSet=" + mTrackChartsResultSet +
				", mHighlightsAlbumResultSet=" + mHighlightsAlbumResultSet +
				", mRadioResultSet=" + mRadioResultSet +
				", mNewcomersAlbumResultSet=" + mNewcomersAlbumResultSet +
				'}';
	}
}
