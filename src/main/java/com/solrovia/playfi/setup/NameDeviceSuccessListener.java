/*
 * Dialog handler for the naming page that acts only when the activity's isLastDevice flag is set.
 * It then releases the current device by id and opens the success page. For any earlier device,
 * the click does nothing here.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * A listener that advances to the success page once the last device has been named. 
 */
class NameDeviceSuccessListener implements DialogInterface.OnClickListener {

	final SetupNameDeviceActivity activity;
	
	NameDeviceSuccessListener( SetupNameDeviceActivity activity ) {
		this.activity = activity;
    }
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {

		if ( activity.isLastDevice ) {
			// If device that was just done was last device in list, then go to Setup Success Activity. 
			
	        activity.deviceRegistry.releaseDevice(activity.devicesToRename.get(activity.currentIndex).getDeviceId());
	        
			Intent intent = new Intent( activity.getApplicationContext(), SetupSuccessActivity.class );
			activity.startActivityForResult( intent, 0 );
			
		}
    }
}
