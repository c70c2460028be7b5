/*
 * Dialog handler for the name chooser. When the controller reports active, it opens the success
 * page for a result; otherwise it sets result code 4002 and finishes the chooser.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * A result listener that advances to the success page when the controller is active, 
 * otherwise finishes with a result. 
 */
class ChooseNameResultListener implements DialogInterface.OnClickListener {
	
	final SetupChooseNameActivity activity;
	
	ChooseNameResultListener( SetupChooseNameActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		if ( activity.controller.isActive() ) {
			Intent intent = new Intent( activity.getApplicationContext(), SetupSuccessActivity.class );
			
			activity.startActivityForResult( intent, 0 );
		}		
		else {
			// Only this inactive path finishes the chooser; the active path leaves it open beneath
			// the success page.
			activity.setResult(4002);
			activity.finish();
		}
    }
}
