package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.sdk.tunein.TuneInEvent;
import com.solrovia.playfi.sdk.tunein.TuneInEventDispatcher;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Shows the TuneIn errors that the SDK reports: when an error arrives while an activity is in
 * front, the app moves to the zone of the error and opens the service's screen with the error
 * and the flag that the screen shows its error dialog for it.
 */
class TuneInErrorListener implements TuneInEventDispatcher.TuneInEventListener {

	final PlayFiApplication app;

	TuneInErrorListener(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onEvent(TuneInEvent event, Zone zone) {
		synchronized (app) {
			if (app.currentActivity != null && TuneInEventDispatcher.getInstance().getError() != null) {
				PlayFiApplication.access$1500(app, zone);

				Bundle bundle = new Bundle();
				bundle.putSerializable("com.solrovia.playfi.sdk.tunein.error_enum", TuneInEventDispatcher.getInstance().getError());
				bundle.putBoolean("TuneInLaunchedErrorDialogExternally", true);
				ActivityLauncher.launchActivity(app.currentActivity, TuneInActivity.class,
						ActivityLauncher.TransitionType.ZOOM_IN, bundle);
			}
		}
	}
}
