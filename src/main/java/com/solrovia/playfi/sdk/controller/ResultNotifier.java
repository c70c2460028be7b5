package com.solrovia.playfi.sdk.controller;

/**
 * Hands a callback the result of a request to a speaker.
 */
class ResultNotifier implements Runnable {

	private final PlayFiSingleton singleton;
	private final ResultCallback callback;
	private final String address;
	private final String status;

	ResultNotifier(PlayFiSingleton singleton, ResultCallback callback, String address, String status) {
		this.singleton = singleton;
		this.callback = callback;
		this.address = address;
		this.status = status;
	}

	@Override
	public void run() {
		callback.onResult(address, status);
	}
}
