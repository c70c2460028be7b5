/*
 * Stand-in for the loader of the player's native media libraries (native code that can't be had
 * here): the stand-in streamer MediaRecorderGst is plain Java, so there is nothing to load.
 */
package com.solrovia.playfi.sdk.player;

public final class MediaLibraries {

	private static boolean initialized;

	private MediaLibraries() {
	}

	public static synchronized void initialize() {
		initialized = true;
	}
}
