package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComListener;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Shows the Radio.com errors that the SDK reports: when an error arrives while an activity is in
 * front, the app moves to the zone of the error and opens the service's screen with the error
 * and the flag that the screen shows its error dialog for it.
 */
class RadioDotComErrorListener implements RadioDotComListener {

	final PlayFiApplication app;

	RadioDotComErrorListener(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onPlaybackError(RadioDotComResult result, Zone zone) {
		synchronized (app) {
			if (app.currentActivity != null && result != null) {
				PlayFiApplication.access$1500(app, zone);

				Bundle bundle = new Bundle();
				bundle.putSerializable("com.solrovia.playfi.sdk.radiodotcom.error_enum", result);
				bundle.putBoolean("RadioDotComLaunchedErrorDialogExternally", true);
				ActivityLauncher.launchActivity(app.currentActivity, RadioDotComActivity.class,
						ActivityLauncher.TransitionType.ZOOM_IN, bundle);
			}
		}
	}
}
