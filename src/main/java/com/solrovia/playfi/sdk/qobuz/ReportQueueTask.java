/*
 * Stores one search in the search history on a worker thread.
 */
package com.solrovia.playfi.sdk.qobuz;

class ReportQueueTask implements Runnable {

	private final QobuzPlaybackController controller;
	private final String query;
	private final String account;

	ReportQueueTask(QobuzPlaybackController controller, String query, String account) {
		this.controller = controller;
		this.query = query;
		this.account = account;
	}

	@Override
	public void run() {
		ReportQueue queue = controller.reportQueue;
		if (queue != null) {
			queue.addEntry(query, account);
		}
	}
}
