/*
 * Abandons setup from the naming page: it suppresses the registry's device-lost popup, releases
 * the device whose id the activity holds, and finishes with a bundle whose ResetToMainMenu flag is
 * true.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A listener that resets the speaker and returns to main menu. 
 */
class NameDeviceResetListener implements DialogInterface.OnClickListener  {

	final SetupNameDeviceActivity activity;
	
	NameDeviceResetListener( SetupNameDeviceActivity activity ) {
		this.activity = activity;
    }
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
        activity.deviceRegistry.suppressDeviceLostPopup();
		
        activity.deviceRegistry.releaseDevice(activity.devicesToRename.get(activity.currentIndex).getDeviceId());
        
        Bundle returnBundle = new Bundle();
        returnBundle.putBoolean( "com.solrovia.playfi.ResetToMainMenu", true );
        
        activity.setResultBundle(returnBundle);
        activity.finish();
	}

}
