/*
 * Polls in the background for the network join. Each second it asks the activity whether setup
 * succeeded or failed. The first answer, or sixty counted seconds, dismisses the progress dialog,
 * records the outcome in the static navigateReady flag, and posts an empty message to the
 * activity handler.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.AppLog;

/**
 * Polls the connection state every second for up to 60 seconds, then dismisses the progress dialog and notifies the handler. 
 */
class UnableToConnectPollTask implements Runnable {

	final SetupUnableToConnectActivity activity;
	final ProgressDialog dialog;
	int elapsedSeconds;	

	UnableToConnectPollTask( SetupUnableToConnectActivity activity, ProgressDialog dialog ) {
		this.activity = activity;
		this.dialog = dialog;
		this.elapsedSeconds = 0;
	}

	@Override
	public void run() {
		
		// Check every second for up to 60 seconds to see if they were able to connect to the network. 
		 elapsedSeconds = 0; 

		while( elapsedSeconds < 60 ) {
			try {
				//Wait 1 second for a respose
				Thread.sleep(1000);
				AppLog.debug( "com.solrovia.playfi", "SetupUnableToConnectActivity - checkIfAbleToConnectToNetwork, slept for " + elapsedSeconds );
				elapsedSeconds++;
				
			} catch( InterruptedException e ) {
				AppLog.error( "com.solrovia.playfi", "SetupUnableToConnectActivity -  InterruptedException when trying to Thread.sleep in SetupUnableToConnectActivity ", e);
			}


			// Success is tested before failure, so if both report true in the same pass the flag
			// is set to true. The flag is written before sendMessage, so the handler reads the
			// final value.
			if ( activity.isSetupSuccessful() ) {
				dialog.dismiss();
				SetupUnableToConnectActivity.navigateReady = true;
				Message message = activity.handler.obtainMessage();
				activity.handler.sendMessage(message);
				return;
			}
			else if ( activity.isSetupFailed() ) {
				dialog.dismiss();
				SetupUnableToConnectActivity.navigateReady = false;
				Message message = activity.handler.obtainMessage();
				activity.handler.sendMessage(message);
				return;				
			}	
		}
		// After 60 seconds, report a failure. 
		dialog.dismiss();
		AppLog.debug( "com.solrovia.playfi", "SetupUnableToConnectActivity - dismiss after 5 iterations" );
		SetupUnableToConnectActivity.navigateReady = false;
		Message message = activity.handler.obtainMessage();
		activity.handler.sendMessage(message);
	}

}
