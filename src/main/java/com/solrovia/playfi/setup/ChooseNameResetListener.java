/*
 * Abandons setup from the name chooser. The device-lost popup is suppressed before advertising
 * stops and the device is released and unbound. The chooser then finishes with a result bundle
 * whose ResetToMainMenu flag is true.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A listener that resets the speaker and returns to main menu. 
 */
class ChooseNameResetListener implements DialogInterface.OnClickListener  {

	final SetupChooseNameActivity activity;
	
	ChooseNameResetListener( SetupChooseNameActivity activity ) {
		this.activity = activity;
    }
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {

		activity.setupSession.suppressDeviceLostPopup();
		activity.setupSession.stopAdvertising();

		activity.setupSession.releaseAndUnbind();
		
		Bundle returnBundle = new Bundle();
		returnBundle.putBoolean( "com.solrovia.playfi.ResetToMainMenu", true );
		
		activity.setResultBundle(returnBundle);
		activity.finish();
	}

}
