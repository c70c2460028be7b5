/*
 * OK handler for the no-saved-password dialog raised by WpsConnectionFailClickListener. It
 * launches the Wi-Fi settings screen, or the wireless settings screen when the device setup
 * requires it, from the WPS failure activity with request code 0.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Starts wifi settings when the dialog is pressed. 
 * Used for the dialog shown when no saved password was found.
 */
class WifiSettingsRetryListener implements DialogInterface.OnClickListener {

	final WpsConnectionFailClickListener wpsFailCallback;
	
	WifiSettingsRetryListener( WpsConnectionFailClickListener wpsFailCallback ) {
		this.wpsFailCallback = wpsFailCallback;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {

		Intent intent;
		boolean htcOneXTest = wpsFailCallback.activity.deviceManager.requiresWirelessSettings();
		
		intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
		
		// Change to wireless settings when required
		if  ( htcOneXTest ) {
			intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
		}	
		
		wpsFailCallback.activity.startActivityForResult( intent, 0 );
	}
	
}
