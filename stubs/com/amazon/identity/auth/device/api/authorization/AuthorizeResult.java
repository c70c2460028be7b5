/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): what a successful sign-in gives.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizeResult {

	private final String accessToken;
	private final String authorizationCode;
	private final User user;

	public AuthorizeResult(String accessToken, String authorizationCode, User user) {
		this.accessToken = accessToken;
		this.authorizationCode = authorizationCode;
		this.user = user;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public User getUser() {
		return user;
	}

	public String getRedirectURI() {
		return "amzn://standin";
	}

	public String getClientId() {
		return "standin-client";
	}
}
