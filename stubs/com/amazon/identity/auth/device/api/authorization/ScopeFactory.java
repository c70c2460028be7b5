/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): makes named scopes.
 */
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public final class ScopeFactory {

	private ScopeFactory() {
	}

	public static Scope scopeNamed(final String name, final JSONObject data) {
		return () -> name;
	}

	public static Scope scopeNamed(String name) {
		return scopeNamed(name, null);
	}
}
