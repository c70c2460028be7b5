/*
 * Reports the restrictions that the service put on a stream: the restrictions are kept for the
 * screen that explains them, and the error goes to QobuzManager.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.qobuz.models.Restrictions;

public class RestrictionsReporter {

	private static final RestrictionsReporter INSTANCE = new RestrictionsReporter();
	private Restrictions restrictions;

	public static RestrictionsReporter getInstance() {
		return INSTANCE;
	}

	public synchronized Restrictions getRestrictions() {
		return restrictions;
	}

	synchronized void setRestrictions(Restrictions restrictions) {
		this.restrictions = restrictions;
	}

	void reportError(QobuzErrorCode error, Zone zone) {
		QobuzManager.getInstance().setError(error, zone);
	}
}
