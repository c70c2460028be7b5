/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the signed-in user's profile.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class User {

	private final String email;
	private final String id;
	private final String name;
	private final String postalCode;

	public User(String email, String id, String name, String postalCode) {
		this.email = email;
		this.id = id;
		this.name = name;
		this.postalCode = postalCode;
	}

	public String getUserEmail() {
		return email;
	}

	public String getUserId() {
		return id;
	}

	public String getUserName() {
		return name;
	}

	public String getUserPostalCode() {
		return postalCode;
	}
}
