/*
 * Handles messages on the given looper for the naming page and picks one branch by priority. A
 * shown hint sends the next device to rename. A forced kill hides the progress dialog, moves past
 * the current device if more remain, and shows a not-found dialog. Otherwise, a paired state just
 * hides the progress dialog.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrovia.playfi.AppLog;

/**
 * Handler that drives the device naming flow and hides the progress dialog. 
 */
class NameDeviceHandler extends Handler {

	final SetupNameDeviceActivity activity;

	NameDeviceHandler( SetupNameDeviceActivity activity, Looper looper ) {
		super( looper );

		this.activity = activity;
	}

	@Override
	public void handleMessage( Message msg ) {
		if ( activity.hintShown ) {
			if ( activity.devicesToRename != null ) {		
				int size = activity.devicesToRename.size();
				// Guards the index: once currentIndex reaches the list size, no command is sent
				// and hintShown stays true.
				if ( activity.currentIndex < size  ) {
					activity.deviceRegistry.sendCommand( 4000000, new Object[] { "de23hn2207d99r74hkp169a3fyz035h633t65o94", activity.devicesToRename.get( activity.currentIndex ) } );
					activity.hintShown = false;
				}
			}
		}
		else if ( activity.forcedKill ) {
			AppLog.info( "com.solrovia.playfi", "SetupNameDeviceActivity - mbForceKill!" );
			activity.forcedKill = false;
			activity.progressDialog.hide();
			if ( !activity.isLastDevice ) {
				activity.advanceToNextDevice();
				activity.renameCurrentDevice();
			}
			activity.showDeviceNotFoundDialog();
		}
		else if ( activity.deviceRegistry.isPaired() ) {
			AppLog.info( "com.solrovia.playfi", "SetupNameDeviceActivity - isPaired(), hiding Dialog!" );
			activity.progressDialog.hide();
		}
	}
}
