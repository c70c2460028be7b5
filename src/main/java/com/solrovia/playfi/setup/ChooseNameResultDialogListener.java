/*
 * Takes the same branch as ChooseNameResultListener. An active controller opens the success page
 * with request code 0; otherwise the chooser finishes with result code 4002.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Advances to the success page when the controller is active, otherwise finishes with a result.
 */
class ChooseNameResultDialogListener implements DialogInterface.OnClickListener {
	
	final SetupChooseNameActivity activity;
	
	ChooseNameResultDialogListener( SetupChooseNameActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		if ( activity.controller.isActive() ) {
			Intent intent = new Intent( activity.getApplicationContext(), SetupSuccessActivity.class );
			
			activity.startActivityForResult( intent, 0 );
		}
		else {
			activity.setResult(4002);
			activity.finish();
		}
	}
}
