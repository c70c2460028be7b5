/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the error that a sign-in
 * request ends with.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

	public AuthError(String message) {
		super(message);
	}
}
