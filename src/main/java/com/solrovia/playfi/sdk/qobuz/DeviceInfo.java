/*
 * Describes this device to the speakers when a Qobuz playback starts.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.os.Build;

final class DeviceInfo {

	private DeviceInfo() {
	}

	/** @return the maker, model and Android version of this device. */
	static String getInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
