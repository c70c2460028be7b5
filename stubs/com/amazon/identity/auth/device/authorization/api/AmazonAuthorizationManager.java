/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here). It keeps the signed-in state
 * of this process: authorize() signs in at once, on the caller's thread, and answers as the system
 * property "lwa.standin.outcome" says ("success", the default, "cancel" or "error"); getToken() gives
 * the token made at sign-in, or an error while signed out; clearAuthorizationState() signs out.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import java.util.UUID;

public class AmazonAuthorizationManager {

	private static String token;

	public AmazonAuthorizationManager(Context context, Bundle options) {
	}

	public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
		String outcome = System.getProperty("lwa.standin.outcome", "success");
		if ("cancel".equals(outcome)) {
			listener.onCancel(new Bundle());
		} else if ("error".equals(outcome)) {
			listener.onError(new AuthError("sign-in failed"));
		} else {
			token = "standin-" + UUID.randomUUID();
			listener.onSuccess(tokenBundle());
		}
	}

	public void getToken(String[] scopes, APIListener listener) {
		if (token == null) {
			listener.onError(new AuthError("not signed in"));
		} else {
			listener.onSuccess(tokenBundle());
		}
	}

	public void getProfile(APIListener listener) {
		if (token == null) {
			listener.onError(new AuthError("not signed in"));
			return;
		}
		Bundle profile = new Bundle();
		profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, "user@example.com");
		profile.putString(AuthzConstants.PROFILE_KEY.NAME.val, "Stand-in User");
		profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, "standin-user");
		Bundle response = new Bundle();
		response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
		listener.onSuccess(response);
	}

	public void clearAuthorizationState(APIListener listener) {
		token = null;
		listener.onSuccess(new Bundle());
	}

	private static Bundle tokenBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, token);
		return bundle;
	}
}
