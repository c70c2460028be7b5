/*
 * Runs off the UI thread and waits for devices. Each pass sleeps one second and then checks the
 * activity's device registry. It stops at the first non-empty registry or after five counted
 * seconds, dismisses the progress dialog, and posts one empty message to the activity handler.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.AppLog;

/**
 * Waits up to 5 seconds for devices to be found, then dismisses the progress dialog and notifies the handler.
 */
class MultipleDevicesPollTask implements Runnable {

	final SetupMultipleDevicesDetectedActivity activity;
	final ProgressDialog dialog;
	int elapsedSeconds;
	
	MultipleDevicesPollTask( SetupMultipleDevicesDetectedActivity activity, ProgressDialog dialog ) {
		this.activity = activity;
		this.dialog = dialog;
		this.elapsedSeconds = 0;
	}
	
	@Override
	public void run() {
		// Check every second for up to 5 seconds to see if there are any devices
		while( elapsedSeconds < 5 ) {
			try {
				//Wait 1 second for a respose
				Thread.sleep(1000);
				elapsedSeconds++;
			} catch( InterruptedException e ) {
				AppLog.error( "com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity -  InterruptedException when trying to Thread.sleep", e);
			}
			
			// The registry is checked after every sleep, interrupted or not. Any count above zero
			// ends the wait early. The message posted is the same as on timeout, so the handler
			// has to read the registry itself.
			int num = activity.deviceRegistry.getDevices().size();
			if ( num > 0 ) {
				dialog.dismiss();
				Message message = activity.handler.obtainMessage();
				activity.handler.sendMessage(message);
				return;
			}
		}
		
		dialog.dismiss();
		Message message = activity.handler.obtainMessage();
		activity.handler.sendMessage(message);
	}
	
}
