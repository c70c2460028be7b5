/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the context that sign-in
 * requests are made in, holding the listener that hears how they end.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {

	private final Context context;
	private AuthorizeListener listener;

	private RequestContext(Context context) {
		this.context = context;
	}

	public static RequestContext create(Context context) {
		return new RequestContext(context);
	}

	public static RequestContext create(Fragment fragment) {
		return new RequestContext(fragment.getContext());
	}

	public void registerListener(AuthorizeListener listener) {
		this.listener = listener;
	}

	public AuthorizeListener getListener() {
		return listener;
	}

	public Context getContext() {
		return context;
	}

	/** Called from the screen's onResume; the stand-in has no pending browser result to deliver. */
	public void onResume() {
	}
}
