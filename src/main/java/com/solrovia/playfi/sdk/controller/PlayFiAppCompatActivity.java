package com.solrovia.playfi.sdk.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This class is the base class for all application activities.  It contains logic for
 * handling network disconnection and reconnection, amongst other things.
 */
public class PlayFiAppCompatActivity extends AppCompatActivity{
	/**
	 * These two flags are only written to and read back from the saved instance state.
	 */
	private boolean mbAttemptingToRestartAudioPlayback;
	private boolean mbSentReconnect;
	private boolean wifiLostPending;
	private int wifiLostRetryCount;
	private boolean exitingApplication;

	private ProgressDialog reconnectingDialog;

	private BroadcastReceiver broadcastReceiver;

	public PlayFiController controllerSdk;

	private UpdateThread updateThread;
	/**
	 * Holds the activity weakly, so queued poll messages do not keep a destroyed activity alive.
	 * The handler is built in onCreate, so checkDeviceStatus runs on the main thread.
	 */
	private static class UpdateHandler extends Handler {
		private final WeakReference<PlayFiAppCompatActivity> activityRef;

		private UpdateHandler(PlayFiAppCompatActivity activity) {
			this.activityRef = new WeakReference<PlayFiAppCompatActivity>(activity);
		}

		@Override
		public void handleMessage(Message myMessage) {
			PlayFiAppCompatActivity activity = activityRef.get();

			// A message that arrives after the activity has been collected is dropped.
			if(activity != null) {
				activity.checkDeviceStatus();
			}
		}
	}
	public UpdateHandler updateHandler;

	/**
	 * Posts one poll message about every second until requestStop is called. The flag is checked
	 * only after each sleep, so one more poll can still arrive after a stop. Being an inner class,
	 * it holds the activity until the loop exits.
	 */
	private class UpdateThread extends Thread {
		int running;

		public UpdateThread() {
			synchronized(this) {
				running = 1;
			}
		}

		public void requestStop() {
			synchronized(this) {
				running = 0;
			}
		}

		@Override
		public void run() {
			while(true) {
				// An interrupt only cuts the sleep short. The loop still runs until the running
				// flag is cleared.
				try { Thread.sleep(1000); } catch(InterruptedException e) {
					Logger.b("playfi", "PlayFiAppCompatActivity - Thread Interrupted" + e);
				}

				synchronized(this) {
					if(running == 0) break;
				}

				sendUpdateMessage();
			}
		}
	}

	private final int pollIntervalMs = 1000;

	private boolean launcherActivity = false;

	private Zone currentZone;
	private int currentZoneId;

	// Polled once per second by the update thread
	private void checkDeviceStatus() {
		//Lets first handle the case where an Error status is detected
		if(PlayFiSingleton.getInstance().getZoneError(currentZoneId) != ErrorCode.NO_ERROR){
			handleErrorState();
		}else if(PlayFiSingleton.getInstance().isInternetConnectionLost()){
			handleInternetLost();
		} else if (wifiLostPending){
			//A wifi loss event is in effect
			if(!PlayFiSingleton.getInstance().isWifiReady()){
				//Cancel the pending wifi loss
				wifiLostPending = false;
				wifiLostRetryCount = 0;
			} else {
				wifiLostRetryCount++;
			}
			//After more than 6 polls the wifi loss is treated as real
			if(wifiLostRetryCount > 6) {
				wifiLostPending = false;
				wifiLostRetryCount = 0;

				handleWifiWasActuallyLost2();
			}
		} else {
			// The pair carries a Boolean in a and a String reason in b_4, and either may be null.
			Pair connectedFlag = PlayFiSingleton.getInstance().takeConnectedFlag(currentZoneId);
			if(PlayFiSingleton.getInstance().isZoneMuted(currentZoneId)) {
				// This runs on every poll while the zone is muted. The dialog is built once and
				// then only shown again.
				showReconnectingDialog4();
			} else {
				hideReconnectingDialog4();
			}

			if(connectedFlag.first != null && (Boolean)connectedFlag.first) {
				boolean handled = false;

				// The null check is needed because a switch on a null String throws. A null or
				// unrecognised reason falls through to handleUnknownStatus.
				if(connectedFlag.second != null) {
					switch ((String)connectedFlag.second) {
						case "mcu":
							handleMcuStatus();
							handled = true;
							break;
						case "remoteclose":
							handleRemoteCloseStatus();
							handled = true;
					}
				}

				if(!handled) {
					handleUnknownStatus();
				}
			}

			//lets check if the speaker state has changed
			if(PlayFiSingleton.getInstance().consumeZoneFlag(currentZoneId)){
				handlePowerTransitionOfPrimaryDevice3();
			}

			//Lets make sure we are in the right state
			if(controllerSdk.isZoneActive(currentZone)){
				PlayFiDevice2 primary = controllerSdk.getZoneDevice(currentZone);
				if(primary == null){
					Logger.b("PlayFiAppCompatActivity: ", "an error occured! mControllerSdk.getPrimaryDevice()==null!");
					// Returning here also skips the take-over toast and the onPlayFiStateChanged
					// hook for this poll.
					return;
				} else {
					//Lets verify if the Auxiliary jack in the primary speaker is attached to any analog device
					if(controllerSdk.isAuxiliaryPlugged(primary) && DeviceRole.SPEAKER == primary.getRole()){
						//there is an analog device connected.. so lets notify the listener.
						handlePrimaryAuxiliaryPluggedIntoSpeaker3(primary);
					}
					// lets validate all the zone devices to check for speaker that are plugged
					List<PlayFiDevice2> zoneDevices = controllerSdk.getDevicesInZone(currentZone);
					// A null device list is treated as empty.
					int mDeviceCount = zoneDevices!=null?zoneDevices.size():0;
					for (int index = 0; index < mDeviceCount; index++){
						PlayFiDevice2 device = zoneDevices.get(index);
						if (controllerSdk != null) {
							// The primary is matched by id, ignoring case. Devices with a null id
							// are not skipped and go on to the zone-membership check.
							if((device != null) && primary.getId() != null && device.getId() != null && primary.getId().equalsIgnoreCase(device.getId())){
								//Skip the primary device itself
								continue;
							} else if((device != null) &&
									controllerSdk.hasDeviceInZone(device, currentZone)){
								if(controllerSdk.isAuxiliaryPlugged(device) && DeviceRole.SPEAKER == device.getRole()){
									//there is an analog device connected.. so lets notify the listener.
									notifySpeakerPlugged(device);
								}
							}
						}else if (controllerSdk == null) {
							Logger.b("PlayFiAppCompatActivity: ", "an error occured! mControllerSdk==null!");
						}
					}
				}
				//Last lets see if there is a device lost or wifi lost condition that needs to be handled
				ConnectionState state = controllerSdk.getZoneInfo(currentZone);
				if(ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST == state){
					// A lost primary is acted on only when all three hold: the zone is muted,
					// reconnect is enabled, and the controller is not initialized.
					if(PlayFiSingleton.getInstance().isZoneMuted(currentZoneId) && PlayFiSingleton.getInstance().isReconnectEnabled()  && !controllerSdk.isInitialized()) {
						Logger.d("PlayFiAppCompatActivity", "handleDevicesLost() - PRIMARY_PLAYFI_DEVICE_LOST");
						onPrimaryDeviceLost();
					}
				} else if(ConnectionState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == state){
					onWifiLostOrNetworkChanged();
				}
			} else {
				// When the zone is inactive and not muted, the dialog is hidden.
				// onPrimaryDeviceLost runs only if a pending notify was waiting.
				if (!PlayFiSingleton.getInstance().isZoneMuted(currentZoneId)) {
					hideReconnectingDialog4();
					if (!controllerSdk.isZoneActive(currentZone) && PlayFiSingleton.getInstance().consumePendingNotify(currentZoneId)) {
						Logger.d("PlayFiAppCompatActivity", "handleDevicesLost() - reconnectFailedOnDeviceLost");
						onPrimaryDeviceLost();
					}
				}
			}

			String pendingId = PlayFiSingleton.getInstance().takePendingDeviceId(currentZoneId);
			if(pendingId != null){
				showTakeOverToast(pendingId);
			}

			//Hook for subclasses after each poll
			onPlayFiStateChanged(currentZone);
		}
	}
	
	/**
	 * A non-launcher activity finishes with the error result so the launcher can deal with it. The
	 * launcher itself just clears the zone error.
	 */
	private void handleErrorState(){
		if(!thisActivityIsTheLauncherActivity()){
			resetUIBackToMainMenuAndShowErrorDialog();
		}else{
			applyZoneSetting(PlayFiSingleton.getInstance().getZoneError(currentZoneId), currentZone);
		}
	}
	
	private void handleInternetLost(){
		if(!thisActivityIsTheLauncherActivity()){
			resetUIBackToMainMenuAndShowInternetConnectionLostDialog();
		}else{
			//reset readyToAnnounce variables
			notifyControllerReady();
		}
	}

	/**
	 * Subclasses may override this. By default it unwinds to the launcher.
	 */
	protected void onPrimaryDeviceLost() {
		resetUIBackToMainMenu3();
	}

	protected void handlePowerTransitionOfPrimaryDevice3() {
		// The zone is disconnected before the count check, so the search restarts only when this
		// was the last connected zone.
		controllerSdk.disconnectZone(currentZone);

		if (controllerSdk.getConnectedZoneCount() == 0) {
			Logger.d("PlayFiAppCompatActivity", "handlePowerTransitionOfPrimaryDevice() - startSearchingForPlayFiDevices()");
			controllerSdk.startSearchingForPlayFiDevices();
		}

		resetUIBackToMainMenu3();
	}

	protected void handleRemoteCloseStatus() {
		resetUIBackToMainMenu3();
	}
	
	protected void handleUnknownStatus() {
		resetUIBackToMainMenu3();
	}

	protected void handleMcuStatus() {
		resetUIBackToMainMenu3();
	}

	
	/**
	 * Called from the update thread. The handler moves the work onto its own looper thread.
	 * updateHandler is set in onCreate, before onResume starts the thread.
	 */
	public void sendUpdateMessage() {		
		Message myMsg = updateHandler.obtainMessage();		
		updateHandler.sendMessage(myMsg);
	}

	/**
	 * Starts, or restarts, the grace window counted in checkDeviceStatus, and asks for playback to
	 * pause while waiting.
	 */
	public void onWifiLostOrNetworkChanged() {
		wifiLostPending = true;
		wifiLostRetryCount = 0;
		PlayFiSingleton.getInstance().setPauseRequested(true);
		showReconnectingDialog4();
	}

	public void handleWifiWasActuallyLost2() {
		//Disconnect every zone index
		for(int i=0; i<7; i++) {
			controllerSdk.disconnectZone(zoneForIndex(i));
		}

		Logger.d("PlayFiAppCompatActivity", "handleWifiWasActuallyLost() - startSearchingForPlayFiDevices()");
		controllerSdk.startSearchingForPlayFiDevices();

		if (!thisActivityIsTheLauncherActivity()) {                    	
			resetUIBackToMainMenuAndShowWifiLostDialog();
		} else {
			Logger.d("PlayFiAppCompatActivity", "showWifiLostDialog() - handleWifiWasActuallyLost");
			clearWifiLostState();
		}
		
	}

	/**
	 * Dismisses the 'Reconnecting' {@link ProgressDialog} if it is not <code>null</code>
	 * and sets it to <code>null</code>.
	 */
	protected void hideReconnectingDialog4() {
		// Any exception from dismiss is ignored. In that case the field keeps its old dialog.
		if(reconnectingDialog != null) {
			try {
				if (reconnectingDialog.isShowing()) {
					Logger.d("ReconnectionThread", "PlayFiAppCompatActivity: "
							+ this.getLocalClassName()
							+ " - hideReconnectingDialog()");
				}
				reconnectingDialog.dismiss();
				reconnectingDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @return whether or not a take over is pending
	 */
	public boolean isTakeOverPending() {
		return PlayFiSingleton.getInstance().isBusy();
	}

	/**
	 * This method is used to reset the UI back to the Main Menu Screen. This method simply determines whether
	 * to close the current Activity or not.  It finishes the Activity when it is not
	 * the root Activity.  Override this method to provide a custom implementation.
	 */
	@Deprecated
	public void resetUIBackToMainMenu3() {
		Logger.c("PlayFiAppCompatActivity", this.getLocalClassName()+" - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): " + !thisActivityIsTheLauncherActivity());
		
		if(!thisActivityIsTheLauncherActivity()){
			Logger.c("PlayFiAppCompatActivity", "Finishing from resetUIBackToMainMenu with result: RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
			// Result codes used by this class: 666 exit, 667 main menu, 669 wifi lost, 670
			// internet lost, 673, 674 and 675 for other screens, and 676 error.
			setResult(667);
			finishWithReason("resetUIBackToMainMenu - RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
		}
	}

	/**
	 * This method is used to take the user to the Main Menu Screen, and then show an Error dialog explaining to the user the nature of the error.  Override this
	 * method to provide a custom implementation.
	 */
	public void resetUIBackToMainMenuAndShowErrorDialog(){
		if(!thisActivityIsTheLauncherActivity()){
			setResult(676);
			finishWithReason("resetUIBackToMainMenuAndShowErrorDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
		}else{
			applyZoneSetting(PlayFiSingleton.getInstance().getZoneError(currentZoneId), currentZone);
		}
	}
	
	/**
	 * This method is used to take the user to the Main Menu Screen, and then show an Error dialog explaining to the user the internet connection has been lost.  Override this
	 * method to provide a custom implementation.
	 */
	public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog(){
		if(!thisActivityIsTheLauncherActivity()){
			setResult(670);
			finishWithReason("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
		}else{
			//reset variables
			notifyControllerReady();
		}
	}

	/**
	 * This method is used to take the user to the Main Menu Screen, and then show an Error dialog explaining to the user their wifi connection has been lost.  Override this
	 * method to provide a custom implementation.
	 */
	public void resetUIBackToMainMenuAndShowWifiLostDialog(){
		if(!thisActivityIsTheLauncherActivity()){
			setResult(669);
			finishWithReason("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
		} else {
			Logger.d("PlayFiAppCompatActivity", "showWifiLostDialog() - resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog");
			clearWifiLostState();
		}
	}

	/**
	 * The root activity must call this. Otherwise every reset path finishes it too.
	 */
	protected void markAsLauncherActivity() {
		exitingApplication = false;
		launcherActivity = true;
	}

	/**
	 * This method is used to reset the ready to announce status.
	 */
	public void notifyControllerReady(){
		PlayFiSingleton.getInstance().resetAnnouncing();
	}
	
	/**
	 * Shows the 'Reconnecting' {@link ProgressDialog}, creating it if it is <code>null</code>.
	 */
	protected void showReconnectingDialog4() {
		Logger.d("ReconnectionThread"+currentZoneId, "PlayFiAppCompatActivity: " + this.getLocalClassName() + " - showReconnectingDialog()");
		if(reconnectingDialog == null){
			try {
				reconnectingDialog = new ProgressDialog(this);
				reconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// A value of -1 means no string resource was configured. In that case a fixed
				// message is shown instead.
				if(PlayFiSingleton.getInstance().getActiveZones() != -1){
					reconnectingDialog.setMessage(getResources().getText(PlayFiSingleton.getInstance().getActiveZones()));
				}else{
					reconnectingDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
				}
				// Because the dialog cannot be cancelled, only hideReconnectingDialog4 or
				// onDestroy can remove it.
				reconnectingDialog.setCancelable(false);
			} catch (Exception e) {
				Logger.b("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == "+e);
			}
		}
		// This catch also covers the case where building the dialog failed and the field is still
		// null.
		try {
			reconnectingDialog.show();
		} catch (Exception e) {
			Logger.b("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.e("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.c("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.d("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == "+e);
		}
	}
	
	/**
	 * Clearing the busy flag stops the next onResume from starting the wifi-lost handling again.
	 */
	public void clearWifiLostState() {
		PlayFiSingleton.getInstance().consumePendingNotify(currentZoneId);
		PlayFiSingleton.getInstance().clearBusy();
	}

	protected boolean thisActivityIsTheLauncherActivity() {		
		return launcherActivity;
	}


	/**
	 * Override this method to handle the volume up key for the current zone.
	 * @param keyEvent
	 */
	protected void onVolumeUpKey(KeyEvent keyEvent) {
		controllerSdk.volumeUp(currentZone);

	}
	
	
	/**
	 * Override this method to handle the volume down key for the current zone.
	 * @param keyEvent
	 */
	protected void onVolumeDownKey(KeyEvent keyEvent) {
		controllerSdk.volumeDown(currentZone);

	}

	protected void logFinishing(String reason) {
		Logger.c("PlayFiAppCompatActivity","Finishing due to ["+reason+"] this ["+this+"]");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {

		int action = keyEvent.getAction();
		int keyCode;

		keyCode = keyEvent.getKeyCode();

		// Volume keys are consumed on both down and up, so the system volume is never changed. The
		// zone volume is stepped only on ACTION_UP, once per press.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				onVolumeUpKey(keyEvent);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				onVolumeDownKey(keyEvent);
			}
			return true;
		default:
			return super.dispatchKeyEvent(keyEvent);
		}
	}

	/**
	 * Any index outside 1 to 5 returns ZONE_0.
	 */
	public Zone zoneForIndex(int index) {
		switch(index) {
			case 1:
				return Zone.ZONE_1;
			case 2:
				return Zone.ZONE_2;
			case 3:
				return Zone.ZONE_3;
			case 4:
				return Zone.REDISTRIBUTION_ZONE;
			case 5:
				return Zone.REAR_CHANNEL_ZONE;
			default:
				return Zone.ZONE_0;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A non-launcher activity passes the result on by finishing with the same code, so the
		// chain unwinds to the launcher. The launcher ends the chain.
		if(!thisActivityIsTheLauncherActivity()){
			if(resultCode == 666){
				finishWithExitResult();
			}else if(resultCode == 667){
				resetUIBackToMainMenu3();
			}else if(resultCode == 669){
				resetUIBackToMainMenuAndShowWifiLostDialog();
			}else if(resultCode == 674){
				setResult(674);
				finishWithReason("onActivityResult - RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE");
			}else if(resultCode == 675){
				setResult(675);
				finishWithReason("onActivityResult - RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE");
			}else if(resultCode == 676){
				setResult(676);
				finishWithReason("onActivityResult - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
			}else if(resultCode == 673){
				setResult(673);
				finishWithReason("onActivityResult - RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE");
			}
		}else{
			if(resultCode == 666){
				exitApplication();
			} else if(resultCode == 669){
				Logger.d("PlayFiAppCompatActivity", "showWifiLostDialog() - resultCode");
				clearWifiLostState();
			} else if(resultCode == 676){
				applyZoneSetting(PlayFiSingleton.getInstance().getZoneError(currentZoneId), currentZone);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity watches ZONE_0 until setCurrentlyViewedZone is called.
		currentZone = Zone.ZONE_0;
		currentZoneId = 0;
		broadcastReceiver = null;
		reconnectingDialog = null;
		controllerSdk = PlayFiController.getInstance();

		super.onCreate(savedInstanceState);
		updateHandler = new UpdateHandler(this);
	}

	@Override
	protected void onDestroy() {
		if(reconnectingDialog != null){
			reconnectingDialog.dismiss();
			reconnectingDialog = null;
		}
		if(updateThread != null){
			updateThread.requestStop();
			updateThread = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the activity is paused. onResume starts a new thread.
		if(updateThread != null){
			updateThread.requestStop();
			updateThread = null;
		}

		// Discovery is stopped only when no zone is connected and a search is still running.
		if(controllerSdk.getConnectedZoneCount() == 0 && !controllerSdk.isSearchStopped()) {
			Logger.d("PlayFiAppCompatActivity", "onPause() - stopSearchingForPlayFiDevices()");
			controllerSdk.stopSearchingForPlayFiDevices();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This key is written only when a dialog existed, and a missing key reads as false. The
		// dialog is shown again only if the zone is still muted.
		boolean attemptingToReconnect = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
		mbSentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
		mbAttemptingToRestartAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");
		if(attemptingToReconnect && PlayFiSingleton.getInstance().isZoneMuted(currentZoneId)){
			showReconnectingDialog4();
		}

	}

	@Override
	protected void onResume() {
		// onPause clears the field, so each resume starts a fresh thread.
		if(updateThread == null){
			updateThread = new UpdateThread();
			updateThread.start();
		}
		super.onResume();
		// The busy flag lives in the singleton and outlasts this activity. It re-arms the
		// wifi-lost handling in every activity that resumes.
		if(PlayFiSingleton.getInstance().isBusy()) {
			this.onWifiLostOrNetworkChanged();
		}
		// A search is started only when nothing is connected or connecting, no search is already
		// running, and the subclass does not suppress searches.
		if (controllerSdk.getConnectedZoneCount() == 0 && controllerSdk.getConnectingZoneCount() == 0) {
			if (controllerSdk.isSearchStopped() && !PlayFiSingleton.getInstance().isSearchingForDevices() && !isSearchSuppressed()) {
				Logger.d("PlayFiAppCompatActivity", "onResume() - startSearchingForPlayFiDevices()");
				controllerSdk.startSearchingForPlayFiDevices();
			}
		}
	}

	/**
	 * @return true if a search should never be automatically started or resumed during the lifetime of the activity.  Defaults to false.
	 */
	protected boolean isSearchSuppressed() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(reconnectingDialog != null){
			outState.putBoolean("isAttemptingToReconnectDialogShowing", reconnectingDialog.isShowing());
		}
		outState.putBoolean("mbSentReconnect", mbSentReconnect);
		outState.putBoolean("mbAttemptingToRestartAudioPlayback", mbAttemptingToRestartAudioPlayback);		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Activity subclasses should call exitApplication instead of finish. finish()
	// is called on all activities recursively back to the root.
	public void exitApplication() {
		// Result 666 makes each parent finish in turn. The launcher then gets here through
		// onActivityResult.
		exitingApplication = true;
		controllerSdk.shutdown();
		this.onRemoteSessionEnded();
		finishWithExitResult();
	}

	public boolean isExitingApplication() {
		return exitingApplication;
	}

	public void finishWithExitResult() {
		setResult(666);
		finishWithReason("exitApplication - EXIT_APPLICATION_INTENT_RESULT_VALUE");
	}
	
	public void onRemoteSessionEnded() {}

	/**
	 * Final so that every finish goes through the log.
	 */
	public final void finishWithReason(String reason) {
		logFinishing(reason);
		finish();
	}

	@Override
	public void onUserInteraction() {
		// At this point there was a touch event or press of a hardware button. 
		super.onUserInteraction();
	}

	protected void showTakeOverToast(String deviceId) {
		String takeOverString = "";
		// A value of -1 means no string resource was configured. Otherwise the toast shows the
		// device id followed by that text.
		if(PlayFiSingleton.getInstance().getPresetZone() != -1){
			takeOverString = deviceId + " " + getResources().getText(PlayFiSingleton.getInstance().getPresetZone());
		}else{
			takeOverString = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
		}
		Toast.makeText(getApplicationContext(), takeOverString, Toast.LENGTH_LONG).show();
	}

	protected void notifySpeakerPlugged(PlayFiDevice2 primary) {
		controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", primary, currentZone);
		//Display a toast for the plugged speaker
		String pluggedSpeakerString = "";
		// getConnectedZone() is used here as a string resource id, with -1 meaning none.
		if(PlayFiSingleton.getInstance().getConnectedZone() != -1){
			pluggedSpeakerString = getResources().getString(PlayFiSingleton.getInstance().getConnectedZone()) + " " + primary.getName();
		}else{
			pluggedSpeakerString = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
		}
    	Toast.makeText(getApplicationContext(), pluggedSpeakerString, Toast.LENGTH_SHORT).show();

	}

	/**
	 * After the toast, the current zone is disconnected, and discovery restarts if no zone is
	 * left. The lost-primary handling then runs as well.
	 */
	protected void handlePrimaryAuxiliaryPluggedIntoSpeaker3(PlayFiDevice2 primary) {
		//there is an analog device connected to the primary.. show a toast that there is an analog device connected.
		String miniJackConnectedString = "";
		if(PlayFiSingleton.getInstance().getConnectedZone() != -1){
			miniJackConnectedString = getResources().getString(PlayFiSingleton.getInstance().getConnectedZone()) + " " + primary.getName();
		}else{
			miniJackConnectedString = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
		}
		Toast.makeText(getApplicationContext(), miniJackConnectedString, Toast.LENGTH_SHORT).show();

		controllerSdk.disconnectZone(currentZone);

		if (controllerSdk.getConnectedZoneCount() == 0) {
			Logger.d("PlayFiAppCompatActivity", "handlePrimaryAuxiliaryPluggedIntoSpeaker() - startSearchingForPlayFiDevices()");
			controllerSdk.startSearchingForPlayFiDevices();
		}

		Logger.d("PlayFiAppCompatActivity", "handleDevicesLost() - handlePrimaryAuxiliaryPluggedIntoSpeaker");
		onPrimaryDeviceLost();
	}

	public void applyZoneSetting(ErrorCode error, Zone zone){
		// The zone is turned into its id through the controller before the error is cleared.
		PlayFiSingleton.getInstance().resetZoneError(PlayFiController.getInstance().getZoneId(zone));
	}

	public void setCurrentlyViewedZone(Zone zone) {
		// Zone and id must stay in step. The poll uses the id for singleton queries and the zone
		// for controller calls.
		currentZone = zone;
		currentZoneId = PlayFiController.getInstance().getZoneId(zone);
		Logger.e("MultiZone", "PlayFiAppCompatActivity: " + this.getLocalClassName() + " - setCurrentlyViewedZone : "+ currentZoneId);
	}

	/** Called by the status check after the state of the viewed zone's speakers was handled. */
	protected void onPlayFiStateChanged(Zone zone) {
	}

	/**
	 * Shuts the app down: the controller stops and every screen finishes, back to the launcher
	 * (see {@link #exitApplication()}).
	 */
	public void completelyKillTheApp() {
		exitApplication();
	}

	/** Leaves the app in the background; a screen other than the launcher finishes. */
	public void exitToHomeScreen() {
		if (!thisActivityIsTheLauncherActivity()) {
			finishWithReason("exitToHomeScreen");
		}
	}
}
