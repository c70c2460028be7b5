/*
 * Holds the last Qobuz playback error, and its zone, until the screen that shows it clears it, and
 * tells the app's error listener when one arrives.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.Zone;

public class QobuzManager {

	/** Told of each playback error as it arrives. */
	public interface OnErrorListener {
		void onError(QobuzErrorCode error);
	}

	private static final QobuzManager INSTANCE = new QobuzManager();
	private QobuzErrorCode error;
	private Zone errorZone;
	private OnErrorListener errorListener;

	public static QobuzManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public synchronized QobuzErrorCode getError() {
		return error;
	}

	public synchronized Zone getErrorZone() {
		return errorZone;
	}

	public synchronized void clearError() {
		error = null;
		errorZone = null;
	}

	void setError(QobuzErrorCode error, Zone zone) {
		OnErrorListener listener;
		synchronized (this) {
			this.error = error;
			this.errorZone = zone;
			listener = errorListener;
		}
		if (listener != null) {
			listener.onError(error);
		}
	}
}
