package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's tracker (a service that isn't rebuilt here): it keeps the
 * session open or closed and writes what would be tracked to the log; nothing is sent anywhere.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void stopSession() {
		accountId = null;
	}

	public void trackEvent(String category, String action, String label, int value) {
		log("event " + category + "/" + action + "/" + label + "=" + value);
	}

	public void trackPageView(String page) {
		log("page " + page);
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		log("variable " + index + " " + name + "=" + value);
		return accountId != null;
	}

	public boolean dispatch() {
		return false;
	}

	private void log(String text) {
		if (accountId != null) {
			Log.d("Analytics", text);
		}
	}
}
