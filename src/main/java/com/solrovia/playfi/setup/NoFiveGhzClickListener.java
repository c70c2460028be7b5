/*
 * Tapping the button on the no-5 GHz page calls the activity's continueSetup; the listener makes
 * no check of its own.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Button listener for the no 5 GHz detected page.
 */
class NoFiveGhzClickListener implements View.OnClickListener {

	final SetupNo5GHzDetectedActivity activity;
	
	NoFiveGhzClickListener( SetupNo5GHzDetectedActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.continueSetup();
	}
	
}
