package com.solrovia.playfi;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

/**
 * Hears the watchdog of the main thread: a main thread that stopped answering is reported
 * through the app's log (with the stack traces of the stuck thread) instead of ending the app.
 */
class SdkThreadListener implements ANRWatchDog.ANRListener {

	final PlayFiApplication app;

	SdkThreadListener(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onAppNotResponding(ANRError error) {
		AppLog.logException(error);
	}
}
