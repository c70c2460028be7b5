/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the keys of its result bundles.
 */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {

	private AuthzConstants() {
	}

	public enum BUNDLE_KEY {
		TOKEN("com.amazon.identity.auth.device.authorization.token"),
		PROFILE("com.amazon.identity.auth.device.authorization.profile");

		public final String val;

		BUNDLE_KEY(String val) {
			this.val = val;
		}
	}

	public enum PROFILE_KEY {
		EMAIL("email"),
		NAME("name"),
		USER_ID("user_id");

		public final String val;

		PROFILE_KEY(String val) {
			this.val = val;
		}
	}
}
