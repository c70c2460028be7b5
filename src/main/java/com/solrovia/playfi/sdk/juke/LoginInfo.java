package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	
	/**
	 * Holds one token set. The strings stay null and mExpiresIn stays 0 until set, and the getters
	 * return exactly what was stored.
	 */
	private static final long serialVersionUID = 574547953825512686L;
	
	/**
	 * Kept as a plain long; no unit conversion is applied here.
	 */
	private long mExpiresIn;
	private String mTokenType;
	private String mAccessToken;
	private String mRefreshToken;
	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * @return the expiresIn
	 */
	public long getExpiresIn() {
		return mExpiresIn;
	}
	
	/**
	 * @return the refreshToken
	 */
	public String getRefreshToken() {
		return mRefreshToken;
	}
	
	/**
	 * @return the tokenType
	 */
	public String getTokenType() {
		return mTokenType;
	}
	
	/**
	 * @param aAccessToken the accessToken to set
	 */
	public void setAccessToken(String aAccessToken) {
		mAccessToken = aAccessToken;
	}
	
	/**
	 * @param aExpiresIn the expiresIn to set
	 */
	public void setExpiresIn(long aExpiresIn) {
		mExpiresIn = aExpiresIn;
	}
	
	/**
	 * @param aRefreshToken the refreshToken to set
	 */
	public void setRefreshToken(String aRefreshToken) {
		mRefreshToken = aRefreshToken;
	}
	
	/**
	 * @param aTokenType the tokenType to set
	 */
	public void setTokenType(String aTokenType) {
		mTokenType = aTokenType;
	}

	@Override
	public String toString() {
		return "LoginInfo{" + "mExpiresIn=" + mExpiresIn + ", mTokenType='"
				+ mTokenType + '\'' + ", mAccessToken='" + mAccessToken + '\''
				+ ", mRefreshToken='" + mRefreshToken + '\'' + '}';
	}
}
