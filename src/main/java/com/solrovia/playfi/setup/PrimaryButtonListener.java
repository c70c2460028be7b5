/*
 * Decides where setup goes after detection by counting the activity's detected devices. More than
 * one device opens the multi-device naming page. Exactly one marks the PlayFi manager active and
 * opens the name chooser for that device. With zero devices, nothing happens and the screen stays
 * as it is.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.AppLog;

/**
 * Button listener that sets the next page based on how many devices were found.
 */
class PrimaryButtonListener implements View.OnClickListener {

	final SetupSomeDetectedActivity activity;
	
	PrimaryButtonListener( SetupSomeDetectedActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		int detectedSize = activity.deviceManager.getDetectedDevices().size();
		
		AppLog.info( "temp3", "number is " + detectedSize );
		
		if ( detectedSize > 1 ) {
			// > 1 devices were found
			
			// Show multiple devices layout
			Intent intent = new Intent(activity.getApplicationContext(), SetupNameDeviceActivity.class);
			activity.startActivityForResult(intent, 0);
		} else if ( detectedSize == 1 ) {
			// 1 device was found
			
            activity.playFiManager.setActive( true );

			// Only one device is on the network, so it is at location 0
			Intent intent = new Intent( activity.getApplicationContext(), SetupChooseNameActivity.class);
			// Passing false tells the name chooser that this rename did not start from the volume
			// page. The device list is read again here, and index 0 is valid because the size
			// check above found exactly one device.
			intent.putExtra( "renameSpeakersFromVolumePage", false );
			intent.putExtra( "theIDOfTheDeviceToRename", activity.deviceManager.getDetectedDevices().get( 0 ).getId() );
			activity.startActivityForResult( intent, 0 );
		}
	}
	
}
