/*
 * Restarts detection on the owning activity when its secondary button is tapped; the listener
 * keeps no state beyond that activity.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Button listener that starts the device search again.
 */
class SecondaryButtonListener implements View.OnClickListener {

	final SetupSomeDetectedActivity activity;
	
	SecondaryButtonListener( SetupSomeDetectedActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.startDeviceSearch();
	}
	
}
