/*
 * The answer to a sign-in.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

public class UserLogin implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields start null. userDetails is serialized along with the token, so UserDetails has
	 * to stay Serializable.
	 */
	private UserDetails userDetails;
	/**
	 * The token is a plain field that serialization writes out with the rest; it stays null until
	 * set.
	 */
	private String userAuthToken;

	public UserDetails getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}

	public String getUserAuthToken() {
		return userAuthToken;
	}

	public void setUserAuthToken(String userAuthToken) {
		this.userAuthToken = userAuthToken;
	}
}
