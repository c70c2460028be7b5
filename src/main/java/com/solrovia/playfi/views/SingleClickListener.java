package com.solrovia.playfi.views;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that takes one click of a quick series: a click that comes less than
 * {@link #MIN_CLICK_INTERVAL_MS} after the last one taken is dropped, so a double tap sends one
 * command.
 */
public abstract class SingleClickListener implements View.OnClickListener {

	/** Shortest time between two clicks that both count. */
	public static final long MIN_CLICK_INTERVAL_MS = 600;

	private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

	@Override
	public final void onClick(View view) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
			return;
		}
		lastClickTime = now;
		onSingleClick(view);
	}

	/** Called for each click that counts. */
	public abstract void onSingleClick(View view);
}
