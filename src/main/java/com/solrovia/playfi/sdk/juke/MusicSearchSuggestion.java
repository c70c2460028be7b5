/*
 * Serializable pair of a suggested name and its media type.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Search suggestion dataset.
 */
public class MusicSearchSuggestion implements Serializable
{
	private static final long serialVersionUID = 1565214538897462353L;
	private String mName;
	private MediaType mType;

	public String getName( )
	{
		return mName;
	}

	public MediaType getType( )
	{
		return mType;
	}

	public void setName( String name )
	{
		mName = name;
	}

	/**
	 * Maps an ordinal to MediaType: a negative value gives null, 0 gives the first constant, and a
	 * value at or past the constant count throws ArrayIndexOutOfBoundsException.
	 */
	public void setType( int value )
	{
		mType = ( value >= 0 ? MediaType.values( )[value] : null );
	}

	@Override
	public String toString( )
	{
		return "MusicSearchSuggestion{" +
				"mName='" + mName + '\'' +
				", mType=" + mType +
				'}';
	}
}
