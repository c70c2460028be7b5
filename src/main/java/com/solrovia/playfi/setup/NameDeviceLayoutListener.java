/*
 * Runs on every global layout of the naming page to make the audio cue button square by setting
 * its width to its measured height. Once a pass finds width and height equal, it unregisters
 * itself and clears the activity's layoutListenerAdded flag.
 */
package com.solrovia.playfi.setup;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solrovia.playfi.AppLog;

/**
 * A listener that makes the button's width equal to its height after Layout has been measured.
 */
class NameDeviceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final SetupNameDeviceActivity activity;
	
	NameDeviceLayoutListener( SetupNameDeviceActivity activity ) {
		this.activity = activity;
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		int orientation = activity.getResources().getConfiguration().orientation;

		if ( Configuration.ORIENTATION_PORTRAIT == orientation ) {
			// Let the button wrap its content before it is squared below
			ViewGroup.LayoutParams params = activity.audioCueButton.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

			activity.audioCueButton.setLayoutParams( params );
		} 

		// These sizes come from the last completed layout, so squaring takes two passes. For
		// example, 120 high by 200 wide sets the params to 120 by 120; the next pass then sees 120
		// by 120 and removes the listener.
		final int height = activity.audioCueButton.getHeight();
		final int width = activity.audioCueButton.getWidth();
		AppLog.info( "com.solrovia.playfi", "SetupNameDeviceActivity - height: " + height + ", width: " + width );
		if ( width != height ) {
			ViewGroup.LayoutParams params = activity.audioCueButton.getLayoutParams();
			params.height = height;
			params.width = height;
			activity.audioCueButton.setLayoutParams( params );
		} else {
			activity.layoutListenerAdded = false;
			activity.audioCueButton.getViewTreeObserver().removeGlobalOnLayoutListener( this );
		}
	}

}
