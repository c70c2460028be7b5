package com.solrovia.playfi;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Wi-Fi settings" of the dialog that Wi-Fi must be on: opens the system's Wi-Fi settings.
 */
class WifiSettingsListener implements DialogInterface.OnClickListener {

	final PlayFiAppCompatActivityWithMasterVolume activity;

	WifiSettingsListener(PlayFiAppCompatActivityWithMasterVolume activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
