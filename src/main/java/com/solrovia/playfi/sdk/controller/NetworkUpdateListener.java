package com.solrovia.playfi.sdk.controller;

/**
 * Told when the phone's network changes while a speaker setup waits: connected says whether the
 * phone is on a network again.
 */
public interface NetworkUpdateListener {

	void onNetworkChanged(boolean connected);
}
