package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

/**
 * Shows the Qobuz errors that the SDK reports: when an error arrives while an activity is in
 * front, the app moves to the zone of the error and opens the service's screen with the error
 * and the flag that the screen shows its error dialog for it.
 */
class QobuzErrorListener implements QobuzManager.OnErrorListener {

	final PlayFiApplication app;

	QobuzErrorListener(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onError(QobuzErrorCode error) {
		synchronized (app) {
			if (app.currentActivity != null && error != null) {
				PlayFiApplication.access$1500(app, QobuzManager.getInstance().getErrorZone());

				Bundle bundle = new Bundle();
				bundle.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", error);
				bundle.putBoolean("QobuzLaunchedErrorDialogExternally", true);
				ActivityLauncher.launchActivity(app.currentActivity, QobuzActivity.class,
						ActivityLauncher.TransitionType.ZOOM_IN, bundle);
			}
		}
	}
}
