/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the profile scopes.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope {

	private ProfileScope() {
	}

	public static Scope profile() {
		return ScopeFactory.scopeNamed("profile");
	}
}
