/*
 * Serializable holder pairing one search string with separate album, artist, playlist and track
 * result sets; each is set on its own, stays null until its setter runs, and is stored without
 * checks.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds the result of a music search.
 */
public class MusicSearchResultDataSet extends Entity implements Serializable
{
	/**
	 * Fixed serialization id; a mismatch makes earlier serialized instances fail to deserialize,
	 * so change it only when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 7381550756283435882L;
	private AlbumSearchResultDataSet mAlbumSearchResultDataSet;
	private ArtistSearchResultDataSet mArtistSearchResultDataSet;
	private PlaylistSearchResultDataSet mPlaylistSearchResultDataSet;
	private String mSearchString;
	private TrackSearchResultDataSet mTrackSearchResultDataSet;

	/**
	 * The getters return the stored objects themselves, so changes made through them show up in
	 * this holder.
	 */
	public AlbumSearchResultDataSet getAlbumSearchResultDataSet( )
	{
		return mAlbumSearchResultDataSet;
	}

	public ArtistSearchResultDataSet getArtistSearchResultDataSet( )
	{
		return mArtistSearchResultDataSet;
	}

	public PlaylistSearchResultDataSet getPlaylistSearchResultDataSet( )
	{
		return mPlaylistSearchResultDataSet;
	}

	public String getSearchString( )
	{
		return mSearchString;
	}

	public TrackSearchResultDataSet getTrackSearchResultDataSet( )
	{
		return mTrackSearchResultDataSet;
	}

	public void setAlbumSearchResultDataSet( AlbumSearchResultDataSet albumSearchResultDataSet )
	{
		mAlbumSearchResultDataSet = albumSearchResultDataSet;
	}

	public void setArtistSearchResultDataSet( ArtistSearchResultDataSet artistSearchResultDataSet )
	{
		mArtistSearchResultDataSet = artistSearchResultDataSet;
	}

	public void setPlaylistSearchResultDataSet( PlaylistSearchResultDataSet playlistSearchResultDataSet )
	{
		mPlaylistSearchResultDataSet = playlistSearchResultDataSet;
	}

	public void setSearchString( String searchString )
	{
		mSearchString = searchString;
	}

	public void setTrackSearchResultDataSet( TrackSearchResultDataSet trackSearchResultDataSet )
	{
		mTrackSearchResultDataSet = trackSearchResultDataSet;
	}

	@Override
	public String toString( )
	{
		// Prints the search string first, then each result set through its own toString; a result
		// set that was never set appears as null.
		return "MusicSearchResultDataSet{" +
				"mSearchString='" + mSearchString + '\'' +
				", mAlbumSearchResultDataSet=" + mAlbumSearchResultDataSet +
				", mArtistSearchResultDataSet=" + mArtistSearchResultDataSet +
				", mPlaylistSearchResultDataSet=" + mPlaylistSearchResultDataSet +
				", mTrackSearchResultDataSet=" + mTrackSearchResultDataSet +
				'}';
	}
}
