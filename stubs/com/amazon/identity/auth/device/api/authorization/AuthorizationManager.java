/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here). authorize() answers at once,
 * on the caller's thread, through the listener registered on the request's context. What it answers
 * is set by the system property "lwa.standin.outcome": "success" (the default; a token and code made
 * here), "cancel" or "error".
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.UUID;

public final class AuthorizationManager {

	private static Region region = Region.AUTO;

	private AuthorizationManager() {
	}

	public static void authorize(AuthorizeRequest request) {
		RequestContext context = request.getRequestContext();
		AuthorizeListener listener = context != null ? context.getListener() : null;
		if (listener == null) {
			return;
		}
		String outcome = System.getProperty("lwa.standin.outcome", "success");
		if ("cancel".equals(outcome)) {
			listener.onCancel(new AuthCancellation(AuthCancellation.Cause.FAILED_AUTHENTICATION, "cancelled by the user"));
		} else if ("error".equals(outcome)) {
			listener.onError(new AuthError("sign-in failed"));
		} else {
			String token = "standin-" + UUID.randomUUID();
			String code = request.getGrantType() == AuthorizeRequest.GrantType.AUTHORIZATION_CODE ? "code-" + UUID.randomUUID() : null;
			listener.onSuccess(new AuthorizeResult(token, code, new User("user@example.com", "standin-user", "Stand-in User", "00000")));
		}
	}

	public static Region getRegion(Context context) {
		return region;
	}

	public static void setRegion(Context context, Region newRegion) {
		region = newRegion;
	}
}
