/*
 * OK handler for the different-network dialog raised by WpsConnectionFailClickListener. It opens
 * the system Wi-Fi settings screen, or the wireless settings screen when the device setup says
 * those are required. The screen is started from the WPS failure activity with request code 0.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Starts the phones wifi settings when OK is pressed.
 * This is used for the dialog shown when the phone has to change networks. 
 */
class WifiSettingsDialogListener3 implements DialogInterface.OnClickListener {

	final WpsConnectionFailClickListener wpsFailCallback;
	
	WifiSettingsDialogListener3( WpsConnectionFailClickListener wpsFailCallback ) {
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
