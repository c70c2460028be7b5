/*
 * Stand-in for the Firebase Crashlytics crash-reporting service (not served, not rebuilt here):
 * what would be reported goes to the device log instead.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "recorded exception", throwable);
	}
}
