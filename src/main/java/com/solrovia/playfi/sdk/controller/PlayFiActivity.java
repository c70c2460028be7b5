/*
 * Extends FragmentActivity so that activities built on it can follow and react to PlayFi SDK state
 * while they are in the foreground. A background TickerThread wakes once a second and posts a
 * message to ActivityHandler, which runs processControllerState on the UI thread. That method
 * reads flags and errors from PlayFiSingleton and the zone state from PlayFiController. Depending
 * on what it finds, it shows or hides a reconnecting dialog, shows toasts, counts reconnect ticks
 * or leaves the screen. Non-launcher activities leave by calling finish with a numeric result
 * code, and onActivityResult passes those codes back up the activity stack; the launcher activity
 * stays open and calls SDK recovery methods instead.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Class gives a PlayFi Activity the ability to work with the PlayFi SDK.
 */
public class PlayFiActivity extends FragmentActivity {

    /**
     * Key passed to every PlayFiSingleton call that reads or clears per-controller flags, errors
     * and mute state; onCreate sets it to 0.
     */
    private int controllerId = 0;
	private BroadcastReceiver receiver = null;
	private final int retryIntervalMs = 1000;
	public PlayFiController controllerSdk = null;
	/**
	 * Zone that every controllerSdk query in this class acts on; onCreate sets it to ZONE_0.
	 */
	private Zone currentZone;
	private ProgressDialog reconnectingDialog = null;
	private boolean isSdkExitRequested;
	private boolean isAttemptingReconnect;
	private boolean sentReconnect;
	private boolean attemptingRestartAudioPlayback;
	public ActivityHandler handler;
	/**
	 * Counts ticks spent reconnecting while Wi-Fi is ready; processControllerState gives up once
	 * it passes 6.
	 */
	private int reconnectAttempts = 0;
	private TickerThread ticker;
	private boolean launcherFlag = false;

	/**
	 * A Thread that triggers a state update of the activity once per second from a background thread.
	 */
	protected class TickerThread extends Thread {

		/**
		 * 1 while ticking and 0 once stopped; it is only read and written while holding this
		 * thread's monitor.
		 */
		int running;

		public TickerThread() {
			synchronized (this) {
				running = 1;
			}
		}

		public void stopTicking() {
			synchronized (this) {
				running = 0;
			}
		}

		@Override
		public void run() {
			// An interrupt only logs and the loop goes on, so stopTicking is the only way the loop
			// ends.
			for (; ; ) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.error("playfi", "PlayFiActivity - Thread Interrupted" + e);
				}

				// The flag is checked after the sleep and before sending, so a ticker stopped
				// during its sleep sends no further tick.
				synchronized (this) {
					if (0 == running) {
						break;
					}
				}
				sendTick();
			}
		}
	};

	/**
	 * For updating the controller state on the UI thread.
	 */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding a finished activity in memory; if
         * it has been collected, the message is dropped.
         */
        private final WeakReference<PlayFiActivity> activityRef;

        private ActivityHandler(PlayFiActivity activity) {
            activityRef = new WeakReference<PlayFiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayFiActivity activity = activityRef.get();
            if (activity != null)
            {
        		activity.processControllerState();
            }
        }
    };

    /**
     * Checks the SDK state on every tick and reacts to zone errors, reconnection,
     * take-over, remote close and mini jack events.
     */
	private void processControllerState() {
    	// Runs once per tick. A zone error takes priority over all other checks.
    	ErrorCode errorCode = PlayFiSingleton.getInstance().getZoneError(controllerId);
    	boolean bError = (errorCode != ErrorCode.NO_ERROR);
		if (bError) {
			handleZoneError();
		} else {
			// have we reconnected?
			if (PlayFiSingleton.getInstance().isPrimarySpeakerFound()) {
				// Returns early, so a found primary speaker skips the take-over toast and
				// onStateChecked on this tick.
				handlePrimarySpeakerFound();
				return;
			} else if (isAttemptingReconnect) {
				// While reconnecting, a Wi-Fi loss ends the attempt at once, and each tick with
				// Wi-Fi ready adds one attempt. Example: starting at 0, the seventh ready tick
				// makes the count 7, which is greater than 6, so all zones are cleared after about
				// seven seconds.
				boolean bDisconnect = PlayFiSingleton.getInstance().isWifiReady() == false;

				if (bDisconnect == true) {
					isAttemptingReconnect = false;
					reconnectAttempts = 0;
				} else {
					reconnectAttempts++;
				}
				if (reconnectAttempts > 6) {
					isAttemptingReconnect = false;
					reconnectAttempts = 0;
					
					clearAllZones();
				}
				return;
			} else {
				// The reconnecting dialog follows the zone's mute state on every tick.
				if (PlayFiSingleton.getInstance().isZoneMuted(controllerId)) {
					showReconnectingDialog3();
				} else {
	    			hideReconnectingDialog3();
				}
				
		        // first holds a Boolean and second an optional event id String. The event id
		        // "remoteclose" leads to exitOnRemoteClose, and any other id, or none, leads to
		        // exitOnTakeOver. No return follows, so the rest of this tick still runs.
		        Pair takeFlag = PlayFiSingleton.getInstance().takeConnectedFlag(controllerId);
		        if (takeFlag.first != null) {
		        	if ((Boolean) takeFlag.first) {
		        		boolean bExit = false;
		        		
		        		if (takeFlag.second != null) {
		        			String eventId = (String)takeFlag.second;
		        			if (eventId.compareTo("remoteclose") == 0) {
		        		        exitOnRemoteClose();
		        		        bExit = true;
		        			}
		        		}
		        		
		        		if (!bExit) {
		        	        exitOnTakeOver();
		        		}
		        	}
		        }
		        
		        if (PlayFiSingleton.getInstance().consumeZoneFlag(controllerId)) {
		        	stopAndExit();
		        }
		        
		        if (controllerSdk.isZoneActive(currentZone)) {
		        	//Check if we are still talking to a playfidevice but the aux was just plugged
		        	if (controllerSdk.isAuxiliaryPlugged(controllerSdk.getZoneDevice(currentZone)) && controllerSdk.getZoneDevice(currentZone).getRole() == DeviceRole.SPEAKER) {
		        		String text = "";
		        		// getConnectedZone is used as a string resource id here, and -1 means none
		        		// was given, so the toast falls back to a fixed message.
		        		if (PlayFiSingleton.getInstance().getConnectedZone() != -1) {
		        			text = getResources().getString(PlayFiSingleton.getInstance().getConnectedZone()) + " " + controllerSdk.getZoneDevice(currentZone).getName();
		        		} else {
		        			text = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
		        		}
						Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
						
						controllerSdk.setZoneActive(currentZone);
						if (0 == controllerSdk.getDeviceCount()) {
							controllerSdk.stopSearch();
						}
						exitOnDisconnect();
		        	}
		        	//Check if we need to notify about any new mini jack
		        	List<PlayFiDevice2> devices = controllerSdk.getDevicesInZone(currentZone);
					int nSize = devices != null ? devices.size() : 0;
					for (int nCurrent = 0; nCurrent < nSize; nCurrent++) {
						PlayFiDevice2 current = devices.get(nCurrent);
						if (controllerSdk != null) {
							PlayFiDevice2 primary = controllerSdk.getZoneDevice(currentZone);
							// Devices are matched to the primary by case-insensitive id, and a
							// null id on either side counts as not the primary.
							if (primary != null && current != null && primary.getId() != null && current.getId() != null && primary.getId().equalsIgnoreCase(current.getId())) {
								//the primary speaker is skipped
							} else {
								// Each other speaker in the zone that has its aux plugged gets
								// this command and a toast naming it, on every tick where that is
								// still true.
								if (current != null && controllerSdk.hasDeviceInZone(current, currentZone) && controllerSdk.isAuxiliaryPlugged(current) && current.getRole() == DeviceRole.SPEAKER) {
									controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", current, currentZone);
									String text = "";
									if (PlayFiSingleton.getInstance().getConnectedZone() != -1) {
										text = getResources().getString(PlayFiSingleton.getInstance().getConnectedZone()) + " " + current.getName();
									} else {
										text = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
									}
									Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
								}
							}
						} else if (controllerSdk == null) {
							Logger.error("", "an error occured! mControllerSdk==null!");
						} else if (controllerSdk.getZoneDevice(currentZone) == null) {
							Logger.error("", "an error occured! mControllerSdk.getPrimaryDevice()==null!");
						} else if (controllerSdk.getZoneDevice(currentZone).getId() == null) {
							Logger.error("", "an error occured! mControllerSdk.getPrimaryDevice().getId()==null!");
						}
					}
					
		        	ConnectionState connectionState = controllerSdk.getZoneInfo(currentZone);
		        	// A lost primary device leads to exitOnDisconnect only when the zone is muted,
		        	// reconnect is enabled and the controller is no longer initialized. A Wi-Fi or
		        	// access point change starts the reconnect tick count instead.
		        	if (ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST == connectionState) {
		        		if (PlayFiSingleton.getInstance().isZoneMuted(controllerId)) {
		        			if (PlayFiSingleton.getInstance().isReconnectEnabled()) {
		        				if (!controllerSdk.isInitialized()) {
									exitOnDisconnect();
		        				}
		        			} 
		        		}
		        	} else if (ConnectionState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionState) {
						startReconnecting();
		        	}
		        } else {
					if (!PlayFiSingleton.getInstance().isZoneMuted(controllerId)) {
						hideReconnectingDialog3();
						if (!controllerSdk.isZoneActive(currentZone)) {
							// The pending notify flag is consumed, so an inactive, unmuted zone
							// leads to exitOnDisconnect at most once for each time the flag is
							// set.
							if (PlayFiSingleton.getInstance().consumePendingNotify(controllerId)) {
								exitOnDisconnect();
							}
						}
					}
		        }
			}

	        // Reached only on the normal path, after a zone error or the full zone check, never
	        // after the two early returns. getPairedCount is used as a string resource id that is
	        // appended to the device text.
	        String takeOverMessage = PlayFiSingleton.getInstance().takePendingDeviceId(controllerId);
	        if (takeOverMessage != null) {
	        	
				String text = "";
				if (PlayFiSingleton.getInstance().getPairedCount() != -1) {
					text = takeOverMessage + " " + (getResources().getText(PlayFiSingleton.getInstance().getPairedCount()));
				} else {
					text = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
				}
        		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	        }
			onStateChecked();
		}
	}

	private void handleZoneError() {
		// A non-launcher activity finishes with result 676. The launcher activity calls
		// onSdkError, which by default resets the error so the next tick does not see it again.
		if(!thisActivityIsTheLauncherActivity())
		{
			exitWithError();
		}
		else
		{
			onSdkError(PlayFiSingleton.getInstance().getZoneError(controllerId));
		}
	}

	private void handlePrimarySpeakerFound() {
		if(!thisActivityIsTheLauncherActivity())
		{
			exitToNowPlaying();
		}
		else
		{
			playLastSource();
		}
	}
	
    /**
     * Called when processControllerState() detects a zone error. By default the zone error is reset.
     */
    public void onSdkError(ErrorCode errorCode){
    	PlayFiSingleton.getInstance().resetZoneError(controllerId);
    }
    
	/**
	 * Callback after processing controller states.
	 */
    public void onStateChecked(){};
    
    /**
     * @return true if this is the launcher activity
     */
    protected boolean thisActivityIsTheLauncherActivity()
    {
    	// launcherFlag is never set to true in this class, so every launcher branch depends on a
    	// subclass overriding this method.
    	return launcherFlag;
    }
    
	/**
	 * Logs the reason and finishes the activity.
	 * 
	 * @param sreason
	 *            - a textual description of why the activity finishes
	 */
	public final void finishWithMessage(String sreason) {
		logFinish(sreason);
		finish();
	}
	
    public void exitToSetup() {
		if(!thisActivityIsTheLauncherActivity())
		{
			// 669 is passed up through each non-launcher parent by onActivityResult until the
			// launcher calls playLastSourceOnLauncher.
			setResult(669);
			finish();
		}
		else
		{
			playLastSourceOnLauncher();
		}
	}
	
	public void exitWithError(){
		if(!thisActivityIsTheLauncherActivity())
		{
			setResult(676);
			finish();
		}
		else
		{
			onSdkError(PlayFiSingleton.getInstance().getZoneError(controllerId));
		}
	}
	
	public void playLastSource(){
		PlayFiSingleton.getInstance().clear2();
	}
	
	public void playLastSourceOnLauncher(){
		PlayFiSingleton.getInstance().clearBusy();
	}
	
	public void exitToNowPlaying() {
		if(!thisActivityIsTheLauncherActivity())
		{
			setResult(670);
			finish();
		}
		else
		{
			playLastSource();
		}
	}


	/**
	 * Called if a user hits the volume up button.
	 */
	protected void onVolumeUp(KeyEvent event) {
        controllerSdk.clearZone(currentZone);
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both volume keys are consumed on key down and key up without calling super, so the
		// default volume handling never runs. The hooks fire only on ACTION_UP, once per press.
		final int action = event.getAction();
		boolean handled = false;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				onVolumeDown(event);
			}
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				onVolumeUp(event);
			}
			handled = true;
			break;
		}

		if (!handled) {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}
	
	public Zone zoneForIndex(int currentZone) {
        // Indices 0 to 5 map to zones; any other index falls to the default and gives ZONE_0.
        Zone zone = Zone.ZONE_0;
        switch (currentZone) {
	        case 0:
	        	zone = Zone.ZONE_0;
	            break;
	        case 1:
	        	zone = Zone.ZONE_1;
	            break;
	        case 2:
	        	zone = Zone.ZONE_2;
	            break;
	        case 3:
	        	zone = Zone.ZONE_3;
	            break;
	        case 4:
	        	zone = Zone.REDISTRIBUTION_ZONE;
	            break;
	        case 5:
	        	zone = Zone.REAR_CHANNEL_ZONE;
	            break;
	        default:
	            break;
        }
        return zone;
    }
	
	public void clearAllZones() {
		int iZone;
		// Visits indices 0 to 6. Index 6 is outside the mapped range, so zoneForIndex returns
		// ZONE_0 and ZONE_0 is passed twice.
		for (iZone = 0; iZone < 7; ++ iZone) {
			controllerSdk.setZoneActive(zoneForIndex(iZone));
		}
		
		controllerSdk.stopSearch();
		if(!thisActivityIsTheLauncherActivity())
		{
			exitToSetup();
		}
		else
		{
			playLastSourceOnLauncher();
		}
	}
	
	protected void stopAndExit() {
		controllerSdk.setZoneActive(currentZone);
		// Search stops only when no devices are left after the zone change.
		if (0 == controllerSdk.getDeviceCount()) {
			controllerSdk.stopSearch();
		}
		resetUiToMainMenu();
	}
	
	/**
	 * Called if a user hits the volume down button.
	 */
	protected void onVolumeDown(KeyEvent event) {
        controllerSdk.setZoneMode(currentZone);
	}
	
    public void onPrepareExit() {
		
	}
	
	public void finishWithOk() {
    	setResult(666);
		finish();
	}
    
    public void exitFromSdk() {
    	// The exit flag is set before cleanup. The onPrepareExit hook runs after cleanup and
    	// before the activity finishes with 666.
    	isSdkExitRequested = true;
    	controllerSdk.cleanup();
    	onPrepareExit();
    	finishWithOk();
    }
    
    /** Logs a finish message which includes this Activity. */
    protected void logFinish(String message) {
        Logger.info("PlayFiActivity",
               "Finishing due to ["
               + message + "] this [" + this + "]");
    }
    protected void exitOnDisconnect() {
		resetUiToMainMenu();
	}
    
    protected void exitOnRemoteClose() {
    	resetUiToMainMenu();
    }
    
    protected void exitOnTakeOver() {
	    resetUiToMainMenu();
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-launcher activity repeats a child's result so that it reaches the launcher: 666,
		// 667 and 669 go through the matching exit methods, and 673 to 676 are copied directly.
		// Any other code, including 670, leaves this activity open.
		if(!launcherFlag)
		{
			if (resultCode == 666) {
				finishWithOk();
			} else if (resultCode == 667) {
				resetUiToMainMenu();
			} else if (resultCode == 669) {
				exitToSetup();
			} else if (resultCode == 674) {
				setResult(674);
				finish();
			} else if (resultCode == 675) {
				setResult(675);
				finish();
			} else if (resultCode == 676) {
				setResult(676);
				finish();
			} else if (resultCode == 673) {
				setResult(673);
				finish();
			}
		}
		else
		{
			// The launcher handles the three codes that reach it itself, and ignores all others.
			if (resultCode == 666) {
				exitFromSdk();
			} else if (resultCode == 669) {
				playLastSourceOnLauncher();
			} else if (resultCode == 676) {
				onSdkError(PlayFiSingleton.getInstance().getZoneError(controllerId));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are reset before super.onCreate. The handler is created on the UI thread, so its
		// messages run on that thread's looper.
		currentZone = Zone.ZONE_0;
		controllerId = 0;
		receiver = null;
		reconnectingDialog = null;
    	controllerSdk = PlayFiController.getInstance();
    	
        super.onCreate(savedInstanceState);
        
        handler = new ActivityHandler(this);
    }
    
    @Override
    protected void onDestroy() {
    	if (reconnectingDialog != null) {
    		reconnectingDialog.dismiss();
    		reconnectingDialog = null;
    	}

		if (null != ticker) {
			ticker.stopTicking();
			ticker = null;
		}

    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the ticker here means state checks run only between onResume and onPause.
        if (null != ticker) {
			ticker.stopTicking();
			ticker = null;
		}
        // A search is cancelled only when the controller has no devices and is not connected.
        if (0 == controllerSdk.getDeviceCount() && !controllerSdk.isConnected()) {
            controllerSdk.cancelSearch();
        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		
    	// getBoolean returns false for a missing key, and onSaveInstanceState writes this key only
    	// when a dialog exists.
    	boolean visible = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
    	sentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
    	attemptingRestartAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");
    	
    	if (visible) {
    		if (!PlayFiSingleton.getInstance().isZoneMuted(controllerId)) {
    			showReconnectingDialog3();
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	// A new ticker is created only after onPause or onDestroy has cleared the old one, so at
    	// most one ticker runs per activity.
    	if (null == ticker) {
			ticker = new TickerThread();
			ticker.start();
		}
    	
        super.onResume();
       // A busy SDK when returning to the screen starts the reconnect tick count and shows the
       // dialog.
       if (PlayFiSingleton.getInstance().isBusy()) {
    		startReconnecting();
       }
       if (0 == controllerSdk.getDeviceCount() && controllerSdk.isConnected() && !PlayFiSingleton.getInstance().isSearchingForDevices()) {
           controllerSdk.stopSearch();
       }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
       if (reconnectingDialog != null) {
            savedInstanceState.putBoolean("isAttemptingToReconnectDialogShowing", reconnectingDialog.isShowing());
	        }

	        savedInstanceState.putBoolean("mbSentReconnect", sentReconnect);
	        savedInstanceState.putBoolean("mbAttemptingToRestartAudioPlayback", attemptingRestartAudioPlayback);

	        super.onSaveInstanceState(savedInstanceState);
	    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
    
	private void hideReconnectingDialog3() {
        if (reconnectingDialog != null) {
        	try {
        		if (reconnectingDialog.isShowing()) {
                    Logger.debug("ReconnectionThread", getLocalClassName() + " - hideReconnectingDialog()");
        		}
                reconnectingDialog.dismiss();
                reconnectingDialog = null;
        	} catch (Exception e) {
        		
        	}
		}
	}
    
	private void showReconnectingDialog3() {
		Logger.debug("ReconnectionThread" + controllerId, getLocalClassName() + " - showReconnectingDialog()");
		// The dialog is built once and reused. It cannot be cancelled by the user, so only
		// hideReconnectingDialog3 or onDestroy removes it. Its message is taken from the
		// getActiveZones string resource id, or a fixed text when that id is -1.
		if (reconnectingDialog == null) {
			try {
				reconnectingDialog = new ProgressDialog(this);
				reconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				if (PlayFiSingleton.getInstance().getActiveZones() != -1) {
					reconnectingDialog.setMessage(getResources().getText(PlayFiSingleton.getInstance().getActiveZones()));
				} else {
					reconnectingDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
				}
				
				reconnectingDialog.setCancelable(false);
			} catch (Exception e) {
				Logger.error("", "Error trying to show the dialog. Error == " + e);
			}
		}

		try {
			// show is called on every call, even when the dialog is already showing.
			reconnectingDialog.show();
		} catch (Exception e) {
			Logger.error("", "Error trying to show the dialog. Error == " + e);
			Logger.warn("", "Error trying to show the dialog. Error == " + e);
			Logger.info("", "Error trying to show the dialog. Error == " + e);
			Logger.debug("", "Error trying to show the dialog. Error == " + e);
		}
	};
	
	@Deprecated
	public void resetUiToMainMenu() {
		Logger.info("temp3", "PlayFiActivity - " + getLocalClassName() + " - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): " + !thisActivityIsTheLauncherActivity());
		
        // On the launcher activity this only logs; any other activity finishes with 667, which
        // parents repeat up the stack.
        if (!thisActivityIsTheLauncherActivity()) {
            
            setResult(667);
			finish();
        } 
	}

	// marks the activity as reconnecting and shows the reconnecting dialog
	public void startReconnecting() {
		// The attempt counter restarts from 0, so a new loss of connection gets the full seven
		// ticks.
		isAttemptingReconnect = true;
		reconnectAttempts = 0;
		
		PlayFiSingleton.getInstance().setPauseRequested(true);

		showReconnectingDialog3();
	}
	
	/**
	 * Runs on the ticker thread and only posts a message, so processControllerState always runs on
	 * the UI thread.
	 */
	public void sendTick() {
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
	}
}
