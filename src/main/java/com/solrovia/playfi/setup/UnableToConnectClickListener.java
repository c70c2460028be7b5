/*
 * View click handler for the unable-to-connect screen; it calls the activity's startConnection on
 * every tap, whatever view was clicked.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Button listener for trying to connect to network again. 
 */
class UnableToConnectClickListener implements View.OnClickListener {

	final SetupUnableToConnectActivity activity;
	
	UnableToConnectClickListener( SetupUnableToConnectActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.startConnection();
	}
	
}
