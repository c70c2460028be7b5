/*
 * Serializable holder for one search string and the array of suggestions returned for it.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Suggestion result.
 */
public class MusicSearchSuggestionResultDataSet extends Entity implements Serializable
{
	private static final long serialVersionUID = -4656195143621675030L;
	private String mSearchString;
	private MusicSearchSuggestion[] mSuggestions;

	public String getSearchString( )
	{
		return mSearchString;
	}

	public MusicSearchSuggestion[] getSuggestions( )
	{
		return mSuggestions;
	}

	public void setSearchString( String searchString )
	{
		mSearchString = searchString;
	}

	public void setSuggestions( MusicSearchSuggestion[] suggestions )
	{
		// Keeps the caller's array itself, so later changes to that array show in this object.
		mSuggestions = suggestions;
	}

	@Override
	public String toString( )
	{
		// Arrays.toString prints each suggestion through its own toString, and prints null for a
		// null array.
		return "MusicSearchSuggestionResultDataSet{" +
				"mSearchString='" + mSearchString + '\'' +
				", mSuggestions=" + Arrays.toString( mSuggestions ) +
				'}';
	}
}
