package com.solrovia.playfi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Hears the player's sign-in requests for a music service on a speaker: the request is kept as
 * pending and, when an activity is in front, the sign-in opens there at once (otherwise with the
 * next activity that comes to the front). A successful sign-in drops the pending request.
 */
class LoginRequestReceiver extends BroadcastReceiver {

	static final String LOGIN_REQUEST_ACTION = "com.solrovia.playfi.sdk.player.caprica_service_login_request";

	static final String LOGIN_SUCCESS_ACTION = "com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification";

	static final String EXTRA_SOURCE = "com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra";

	static final String EXTRA_USERNAME = "com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra";

	static final String EXTRA_ZONE = "com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra";

	static final String EXTRA_COMBO_DEVICE_ID = "com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra";

	final PlayFiApplication app;

	LoginRequestReceiver(PlayFiApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (LOGIN_REQUEST_ACTION.equals(action)) {
			PlaybackSource source = (PlaybackSource) intent.getSerializableExtra(EXTRA_SOURCE);
			if (source == null) {
				AppLog.warn(AppLog.TAG, "LoginRequestReceiver - sign-in request without a source");
				return;
			}
			synchronized (app) {
				app.loginRequestPending = true;
				app.pendingSource = source;
				app.pendingUsername = intent.getStringExtra(EXTRA_USERNAME);
				app.pendingZone = (Zone) intent.getSerializableExtra(EXTRA_ZONE);
				app.pendingComboDeviceId = intent.getStringExtra(EXTRA_COMBO_DEVICE_ID);
			}
			Activity current = app.getCurrentActivity();
			if (current != null && !PlayFiApplication.access$500(app, current)) {
				PlayFiApplication.access$600(app, current);
			}
		} else if (LOGIN_SUCCESS_ACTION.equals(action)) {
			synchronized (app) {
				app.resetPendingLogin();
			}
		}
	}
}
