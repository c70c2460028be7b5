package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class LoginDataSet implements Serializable {
	
	/**
	 * Every field is null until set. setResultCode accepts either a ResultCode or an int.
	 */
	private static final long serialVersionUID = 2842538967672501383L;
	
	/**
	 * the refresh interval
	 **/
	private String mRefreshInterval;
	
	/**
	 * the operation result code
	 **/
	private ResultCode mResultCode;
	
	/**
	 * timestamp of the operation
	 **/
	private String mTimestamp;
	
	/**
	 * the token in question
	 **/
	private String mToken;
	
	/**
	 * the user
	 **/
	private User mUser;
	
	/**
	 * @return the refreshInterval
	 */
	public String getRefreshInterval() {
		return mRefreshInterval;
	}
	
	/**
	 * @return the resultCode
	 */
	public ResultCode getResultCode() {
		return mResultCode;
	}
	
	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return mTimestamp;
	}
	
	/**
	 * @return the token
	 */
	public String getToken() {
		return mToken;
	}
	
	/**
	 * @return the user
	 */
	public User getUser() {
		return mUser;
	}
	
	/**
	 * @param aRefreshInterval the refreshInterval to set
	 */
	public void setRefreshInterval(String aRefreshInterval) {
		mRefreshInterval = aRefreshInterval;
	}
	
	/**
	 * @param aResultCode the resultCode to set
	 */
	public void setResultCode(ResultCode aResultCode) {
		mResultCode = aResultCode;
	}
	
	/**
	 * @param aTimestamp the timestamp to set
	 */
	public void setTimestamp(String aTimestamp) {
		mTimestamp = aTimestamp;
	}
	
	/**
	 * @param aToken the token to set
	 */
	public void setToken(String aToken) {
		mToken = aToken;
	}
	
	/**
	 * @param aUser the user to set
	 */
	public void setUser(User aUser) {
		mUser = aUser;
	}

	@Override
	public String toString() {
		return "LoginDataSet{" + "mRefreshInterval='" + mRefreshInterval
				+ '\'' + ", mResultCode=" + mResultCode + ", mTimestamp='"
				+ mTimestamp + '\'' + ", mToken='" + mToken + '\''
				+ ", mUser=" + mUser + '}';
	}
	
	public void setResultCode(int aResultCode) {
		// Treats the int as an ordinal. A negative value gives null, 0 gives the first declared
		// constant, and a value at or past the number of constants throws
		// ArrayIndexOutOfBoundsException. Reordering ResultCode changes what each number means.
		mResultCode = (aResultCode >= 0) ? ResultCode.values()[aResultCode] : null;
	}
}
