/*
 * Stand-in for the native dispatcher that sends the encoded audio chunks of each zone to its
 * speakers (native code that can't be had here). It keeps, per zone, whether chunks may be sent.
 */
package com.solrovia.playfi.sdk.player;

public final class ChunkDispatcher {

	private static final ChunkDispatcher INSTANCE = new ChunkDispatcher();

	private final boolean[] stopped = new boolean[8];

	private ChunkDispatcher() {
	}

	public static ChunkDispatcher getInstance() {
		return INSTANCE;
	}

	/** Stops (or lets again) the sending of the zone's chunks. */
	public synchronized void setDontSendMoreChunks(boolean dontSend, int zoneIndex) {
		stopped[zoneIndex] = dontSend;
	}
}
