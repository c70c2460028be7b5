/*
 * Records the unexpected cases of the Qobuz client in the Android log.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.util.Log;

final class QobuzLog {

	private QobuzLog() {
	}

	static void logThrowable(Throwable t) {
		Log.w("sdk.qobuz", t.getMessage(), t);
	}
}
