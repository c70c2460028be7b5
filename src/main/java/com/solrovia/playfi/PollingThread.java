package com.solrovia.playfi;

import android.os.Handler;

/**
 * Sends an empty message to a handler at a fixed interval, from its start until it is stopped.
 * The first message comes one interval after the start; no message is sent after stopPolling
 * returns, except one whose sending had already begun.
 */
public class PollingThread extends Thread {

	private final Handler handler;

	private final long intervalMs;

	private volatile boolean running = true;

	/**
	 * @param handler gets the messages, on its own thread
	 * @param intervalMs time between two messages
	 * @param name name of the thread
	 */
	public PollingThread(Handler handler, long intervalMs, String name) {
		super(name);
		this.handler = handler;
		this.intervalMs = intervalMs;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(intervalMs);
			} catch (InterruptedException e) {
				// stopPolling interrupts the sleep; the loop then ends.
			}
			if (running) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/** Stops the messages. */
	public void stopPolling() {
		running = false;
		interrupt();
	}

	public void terminate() {
		stopPolling();
	}

	/** @return whether the thread has started and not been stopped */
	public boolean isRunning() {
		return running && isAlive();
	}
}
