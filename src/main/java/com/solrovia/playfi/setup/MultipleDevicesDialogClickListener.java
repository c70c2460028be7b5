/*
 * Dialog button handler that ignores the dialog and which button was pressed, and simply asks the
 * multiple-devices activity to start its search again.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * Tells the activity to start searching again. 
 */
class MultipleDevicesDialogClickListener implements DialogInterface.OnClickListener {

	final SetupMultipleDevicesDetectedActivity activity;
	
	MultipleDevicesDialogClickListener( SetupMultipleDevicesDetectedActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		activity.startSearch();
	}
	
}
