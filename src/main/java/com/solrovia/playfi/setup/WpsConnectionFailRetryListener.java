/*
 * Tapping the retry button on the WPS failure page calls the activity's startDeviceSearch; the
 * clicked view is not used.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Handles clicking on the retry button for the wps failed page. 
 */
class WpsConnectionFailRetryListener implements View.OnClickListener {

	final SetupWpsConnectionFailActivity activity;
	
	WpsConnectionFailRetryListener( SetupWpsConnectionFailActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.startDeviceSearch();
	}
	
}
