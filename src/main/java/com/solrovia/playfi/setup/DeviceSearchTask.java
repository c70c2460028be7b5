/*
 * Waits in the background for detection on the some-detected screen. Each second it compares the
 * detected count with the total device count. On a match, or after ten counted seconds, it
 * dismisses the progress dialog and posts an empty message to the detected handler.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.AppLog;

/**
 * Waits up to 10 seconds for all devices to be detected, then dismisses the progress dialog and notifies the handler.
 */
class DeviceSearchTask implements Runnable {

	final SetupSomeDetectedActivity activity;
	final ProgressDialog dialog;
	int elapsedSeconds;	

	DeviceSearchTask( SetupSomeDetectedActivity activity, ProgressDialog dialog ) {
		this.activity = activity;
		this.dialog = dialog;
		this.elapsedSeconds = 0;
	}

	@Override
	public void run() {
		
		// Check every second for up to 10 seconds to see if all devices were detected. 
		elapsedSeconds = 0; 

		while( elapsedSeconds < 10 ) {
			try {
				//Wait 1 second for a respose
				Thread.sleep(1000);
				elapsedSeconds++;
			} catch( InterruptedException e ) {
				AppLog.error( "com.solrovia.playfi", "SpeakerSomeDetectedActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", e);
			}

			int num = activity.deviceManager.getDetectedDevices().size();				

			// Only exact equality ends the wait early: with 3 known devices, 2 detected keeps
			// waiting and 3 stops.
			if ( num == activity.deviceManager.getAllDevices().size() ) {
				dialog.dismiss();
				Message message = activity.detectedHandler.obtainMessage();
				activity.detectedHandler.sendMessage(message);
				return;
			}
		}
		// After 10 seconds, notify the handler anyway.
		dialog.dismiss();
		Message message = activity.detectedHandler.obtainMessage();
		activity.detectedHandler.sendMessage(message);
	}

}
