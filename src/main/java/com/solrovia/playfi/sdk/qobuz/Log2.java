/*
 * Debug and info output of the Qobuz client, sent to the Android log.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.util.Log;

final class Log2 {

	private Log2() {
	}

	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
