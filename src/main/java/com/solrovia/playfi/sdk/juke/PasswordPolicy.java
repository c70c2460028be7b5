/*
 * Serializable set of password rules: a minimum and maximum length, minimum counts of upper-case,
 * lower-case and number characters, and an encoding constraint held as a string. Values are stored
 * as given, so a minimum above the maximum, or a negative count, passes through unchanged.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * A password policy.
 */
public class PasswordPolicy implements Serializable
{
	private static final long serialVersionUID = -3972682776984194771L;
	/**
	 * All limits are ints that stay zero when never set.
	 */
	private int mMaximumLength;
	private int mMinimalNumberOfLowerCaseCharacters;
	private int mMinimalNumberOfNumberCharacters;
	private int mMinimalNumberOfUpperCaseCharacters;
	private int mMinimumLength;
	/**
	 * Kept as an opaque string; nothing here resolves or checks it.
	 */
	private String mMustBeEncodableIn;

	public int getMaximumLength( )
	{
		return mMaximumLength;
	}

	public int getMinimalNumberOfLowerCaseCharacters( )
	{
		return mMinimalNumberOfLowerCaseCharacters;
	}

	public int getMinimalNumberOfNumberCharacters( )
	{
		return mMinimalNumberOfNumberCharacters;
	}

	public int getMinimalNumberOfUpperCaseCharacters( )
	{
		return mMinimalNumberOfUpperCaseCharacters;
	}

	public int getMinimumLength( )
	{
		return mMinimumLength;
	}

	public String getMustBeEncodableIn( )
	{
		return mMustBeEncodableIn;
	}

	public void setMaximumLength( int maximumLength )
	{
		mMaximumLength = maximumLength;
	}

	public void setMinimalNumberOfLowerCaseCharacters( int minimalNumberOfLowerCaseCharacters )
	{
		mMinimalNumberOfLowerCaseCharacters = minimalNumberOfLowerCaseCharacters;
	}

	public void setMinimalNumberOfNumberCharacters( int minimalNumberOfNumberCharacters )
	{
		mMinimalNumberOfNumberCharacters = minimalNumberOfNumberCharacters;
	}

	public void setMinimalNumberOfUpperCaseCharacters( int minimalNumberOfUpperCaseCharacters )
	{
		mMinimalNumberOfUpperCaseCharacters = minimalNumberOfUpperCaseCharacters;
	}

	public void setMinimumLength( int minimumLength )
	{
		mMinimumLength = minimumLength;
	}

	public void setMustBeEncodableIn( String mustBeEncodableIn )
	{
		mMustBeEncodableIn = mustBeEncodableIn;
	}

	@Override
	public String toString( )
	{
		// Prints the two length limits first, then the encoding string, then the three character
		// counts; Nature.toString embeds this output.
		return "PasswordPolicy{" +
				"mMaximumLength=" + mMaximumLength +
				", mMinimumLength=" + mMinimumLength +
				", mMustBeEncodableIn='" + mMustBeEncodableIn + '\'' +
				", mMinimalNumberOfUpperCaseCharacters=" + mMinimalNumberOfUpperCaseCharacters +
				", mMinimalNumberOfLowerCaseCharacters=" + mMinimalNumberOfLowerCaseCharacters +
				", mMinimalNumberOfNumberCharacters=" + mMinimalNumberOfNumberCharacters +
				'}';
	}
}
