package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerResultCode;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Shows the vTuner errors that the SDK reports: when an error arrives while an activity is in
 * front, the app moves to the zone of the error and opens the service's screen with the error
 * and the flag that the screen shows its error dialog for it.
 */
class VtunerErrorListener implements VtunerManager.ErrorListener {

	final PlayFiApplication app;

	VtunerErrorListener(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onError(VtunerResultCode error, Zone zone) {
		synchronized (app) {
			if (app.currentActivity != null && error != null) {
				PlayFiApplication.access$1500(app, zone);

				Bundle bundle = new Bundle();
				bundle.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum", error);
				bundle.putBoolean("VtunerLaunchedErrorDialogExternally", true);
				ActivityLauncher.launchActivity(app.currentActivity, VtunerActivity.class,
						ActivityLauncher.TransitionType.ZOOM_IN, bundle);
			}
		}
	}
}
