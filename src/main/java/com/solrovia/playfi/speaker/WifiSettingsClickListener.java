/*
 * Opens the system Wi-Fi settings screen, or the wider wireless settings when the activity's
 * controller prefers them, from the enable Wi-Fi dialog's positive button.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * DialogInterface.OnClickListener to launch the Wifi Settings activity.
 */
class WifiSettingsClickListener implements DialogInterface.OnClickListener {

    //==============
	//  Variables
	//==============
	
	/** The containing activity */
    final ModularAppCompatActivity activity;



    //===========
	//  Methods
	//===========
	
	WifiSettingsClickListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // The Wi-Fi intent is the default and is replaced only when the controller asks for
        // wireless settings.
        if (activity.controllerSdk.prefersWirelessSettings()) {
    		i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
    	}
		activity.startActivityForResult(i, 0);
    }
}
