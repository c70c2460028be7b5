package com.solrovia.playfi.widget;

/**
 * Tells the callback of a {@link RuntimePermissionsHelper}, on the main thread, that the user
 * declined the rationale dialog, so that no permission was asked for.
 */
class ServiceCallback implements Runnable {

	final RuntimePermissionsHelper owner;

	ServiceCallback(RuntimePermissionsHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.callback.onRationaleShown();
	}
}
