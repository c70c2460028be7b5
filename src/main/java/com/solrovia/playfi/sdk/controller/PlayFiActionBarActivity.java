/*
 * Base activity that polls the PlayFi connection state about once a second and reacts by showing a
 * reconnecting dialog, disconnecting zones, showing toasts or finishing with a result code. While
 * the activity is resumed, a background TickerThread posts a message to UpdateHandler each second,
 * and the handler runs updateConnectionState on the thread that created it. Non-launcher
 * activities close themselves with result codes that onActivityResult passes up the back stack.
 * The launcher activity instead calls PlayFiSingleton to show the matching screen. onPause and
 * onResume stop and restart the ticker and suspend or resume the SDK connection when no zone is
 * connected.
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

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base activity for the activities of the PlayFi controller.
 */
@Deprecated
public class PlayFiActionBarActivity extends AppCompatActivity {

	/**
	 * Created in onResume and stopped and cleared in onPause and onDestroy, so ticks arrive only
	 * while the activity is in the foreground.
	 */
	private TickerThread mTicker;
	/**
	 * Background loop that sleeps one second, then posts a UI tick, until stopTicking is called.
	 */
	private class TickerThread extends Thread {
		/**
		 * 1 while ticking, 0 once stopped; every read and write is synchronized on the thread
		 * object so the change crosses threads.
		 */
		int mnRunning;

		public TickerThread() {
			super();

			synchronized (this) {
				mnRunning = 1;
			}
		}

		/**
		 * The loop sees the change only after its current sleep ends, so it can take up to one
		 * more second to exit, but it posts no tick after seeing 0.
		 */
		public void stopTicking() {
			synchronized (this) {
				mnRunning = 0;
			}
		}

		/**
		 * The flag is checked after the sleep and before posting, so a stop that happens during
		 * the sleep suppresses that tick.
		 */
		@Override
		public void run() {
			while (true) {
				// wait 1 sec
				try {
					// An interrupt only ends the sleep early and is logged; the loop still ends
					// only through the flag.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					Logger.warn("playfi", "PlayFiActionBarActivity - Thread Interrupted" + e);
				}
				synchronized (this) {
					if (mnRunning== 0)
						return;
				}
				postUiTick();
			}
		}
	}

	private final int POLL_INTERVAL_MILLIS=1000;

	/**
	 * Handler that runs each tick on the thread that built it; onCreate builds it, so
	 * updateConnectionState runs on the UI thread.
	 */
	private static class UpdateHandler extends Handler {
		private final WeakReference<PlayFiActionBarActivity> activityRef;

		/**
		 * A weak reference keeps queued messages from holding a destroyed activity in memory.
		 */
		private UpdateHandler(PlayFiActionBarActivity pPlayFiActionBarActivity) {
			activityRef= new WeakReference<PlayFiActionBarActivity>(pPlayFiActionBarActivity);
		}

		/**
		 * If the activity has already been collected, the message is dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			PlayFiActionBarActivity activity= activityRef.get();
			if (activity != null) {
				activity.updateConnectionState();
			}
		}

	}

	/**
	 * Built in onCreate after super.onCreate; onResume starts the ticker later, so postUiTick
	 * never runs before the handler exists.
	 */
	public UpdateHandler mUpdateHandler;
	private boolean mbExitRequested= false;
	/**
	 * Kept alongside mCurrentlyViewedZoneIndex: SDK calls take the enum, PlayFiSingleton calls
	 * take the index, and onCreate sets both to zone 0.
	 */
	private Zone mCurrentlyViewedZoneEnum;

	private int mCurrentlyViewedZoneIndex= 0;
	private BroadcastReceiver mConnectivityReceiver= null;

	// Activities derived from PlayFiActionBarActivity use the launcherActivity flag
	// the logic to handle reset to main menu, exit, etc. is different if the activity is the launcher activity
	private boolean launcherActivity = false;

	/**
	 * Null whenever no dialog exists; showReconnectingDialog builds one lazily and
	 * hideReconnectingDialog2 and onDestroy dismiss it and clear it.
	 */
	private ProgressDialog mReconnectingDialog=null;

	/**
	 * Only saved and restored across instance-state changes in this class.
	 */
	private boolean mbSentReconnect;
	private boolean mbAttemptingToRestartAudioPlayback;
	/**
	 * Set by startReconnecting; while it is true each tick only counts attempts and returns before
	 * any other check.
	 */
	private boolean mbAttemptingToReconnect;
	private int mnReconnectAttempts;

	/**
	 * Taken from PlayFiController.getInstance in onCreate, so subclasses can use it from onCreate
	 * onward.
	 */
	public PlayFiController controllerSdk;

	/**
	 * Sees if there are any updates to the connection state
	 */
	private void updateConnectionState() {

		// A zone error takes priority over every other check in this tick.
		ErrorCode zoneErrorCode = PlayFiSingleton.getInstance().getErrorCode(mCurrentlyViewedZoneIndex);

		if (zoneErrorCode != ErrorCode.NO_ERROR)
		{
			// There was a fatal error - navigate back to the main menu and display the error
			handleConnectionError();
			return;
		}
		else if (PlayFiSingleton.getInstance().isInternetConnectionLost())
		{
			handleInternetLost();
			return;
		}

		// Handle reconnections
		boolean mbIsConnected;
		// Each tick that finds the singleton still reconnecting adds one attempt. From 0, the
		// seventh such tick makes the count 7, which exceeds 6, so about seven seconds after
		// startReconnecting all zones are reset and the counter goes back to 0.
		if (mbAttemptingToReconnect) {
			if (!PlayFiSingleton.getInstance().isAttemptingToReconnect()) {
				// this means we have successfully reconnected
				mbAttemptingToReconnect = false;
				mnReconnectAttempts = 0;
			}
			else {
				// still trying to connect so just increase the counter
				mnReconnectAttempts++;
			}
			// The early return below means no zone, toast or menu checks run while a reconnect is
			// tracked.
			if (mnReconnectAttempts > 6) {
				mbAttemptingToReconnect = false;
				mnReconnectAttempts = 0;
				resetAllZones();
			}
			return;
		}
		else {
			// Takes the first element of the pair for the current zone index; when it is true, the
			// UI is reset to the main menu below.
			mbIsConnected = PlayFiSingleton.getInstance().getConnectionLostState(mCurrentlyViewedZoneIndex).first;
			if (PlayFiSingleton.getInstance().isReconnecting(mCurrentlyViewedZoneIndex)) {
				showReconnectingDialog();
			} else
				hideReconnectingDialog2();
		}

		if (mbIsConnected) {
			resetToMainMenu();
		}

		// Independent of the checks above, a torn-down zone is disconnected and the UI is reset.
		if (PlayFiSingleton.getInstance().isZoneTornDown(mCurrentlyViewedZoneIndex)) {
			removeCurrentZoneAndReset();
		}

		// Every device check below runs only while the viewed zone is connected; otherwise the
		// else branch at the end may return to the main menu.
		if ( controllerSdk.isZoneConnected( mCurrentlyViewedZoneEnum ) ) {
			// The zone is dropped when its primary device is a speaker with the mini-jack
			// connected. The toast uses the configured string plus the device name, and a fixed
			// error text when the string id is -1.
			if (controllerSdk.isMiniJackConnected( controllerSdk.getPrimaryDevice( mCurrentlyViewedZoneEnum ) ) &&
					DeviceRole.SPEAKER == controllerSdk.getPrimaryDevice( mCurrentlyViewedZoneEnum ).getRole()) {

				String lsTextToToast = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
				if (PlayFiSingleton.getInstance().getMiniJackMessageStringId() != -1) {
					lsTextToToast =
							getResources().getString(PlayFiSingleton.getInstance().getMiniJackMessageStringId())+" "+controllerSdk.getPrimaryDevice( mCurrentlyViewedZoneEnum ).getName();
				}
				Toast.makeText(getApplicationContext(), lsTextToToast, Toast.LENGTH_SHORT).show();

				// Resuming the SDK connection when the last zone is dropped matches
				// removeCurrentZoneAndReset and the Bluetooth branches below.
				controllerSdk.disconnectZone( mCurrentlyViewedZoneEnum );
				if ( controllerSdk.getConnectedZoneCount() == 0 )
					controllerSdk.resumeConnection();

				// go to main menu
				returnToMainMenu();
			}

			// Toast a message for the other devices of the zone that match the conditions below
			List<PlayFiDevice2> otherDevices = controllerSdk.getDevices(mCurrentlyViewedZoneEnum);
			int numOtherDevices = otherDevices != null ? otherDevices.size() : 0;
			// Checks the zone's other devices. A null list gives zero iterations, and the primary
			// is skipped by a case-insensitive id match.
			for ( int i=0; i < numOtherDevices; i++ ) {
				PlayFiDevice2 playFiDevice2 = otherDevices.get( i );

				if( controllerSdk != null ) {
					PlayFiDevice2 primaryDevice = controllerSdk.getPrimaryDevice( mCurrentlyViewedZoneEnum );
					if ( primaryDevice != null && playFiDevice2 != null ) {
						String primaryId = primaryDevice.getId();
						String deviceId = playFiDevice2.getId();
						// Skip the primary device itself
						if ( primaryId != null && deviceId != null && primaryId.equalsIgnoreCase( deviceId ) ) {
							continue;
						}
					}

					// Only a discoverable speaker with its mini-jack connected gets the command
					// and toast; a null device is skipped.
					if ( playFiDevice2 != null &&
							controllerSdk.isPlayFiDiscoverable( playFiDevice2, mCurrentlyViewedZoneEnum ) &&
							controllerSdk.isMiniJackConnected( playFiDevice2 ) &&
							DeviceRole.SPEAKER == playFiDevice2.getRole() )
					{
						String lsTextToToast = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
						controllerSdk.sendCommand( 4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", playFiDevice2, mCurrentlyViewedZoneEnum );
						if (PlayFiSingleton.getInstance().getMiniJackMessageStringId() != -1) {
							lsTextToToast =
									getResources().getString(PlayFiSingleton.getInstance().getMiniJackMessageStringId())+" "+playFiDevice2.getName();
						}
						Toast.makeText(getApplicationContext(), lsTextToToast, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (controllerSdk == null) {
						Logger.warn("PlayFiActionBarActivity: ","an error occured! mControllerSdk==null!");
					} else if (controllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum) == null) {
						Logger.warn("PlayFiActionBarActivity: ","an error occured! mControllerSdk.getPrimaryDevice()==null!");
					} else if (controllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getId() == null){
						Logger.warn("PlayFiActionBarActivity: ","an error occured! mControllerSdk.getPrimaryDevice().getId()==null!");
					}
				}
			}

			// PRIMARY_PLAYFI_DEVICE_LOST, WIFI_LOST_OR_ACCESS_POINT_CHANGED and any other state
			// are handled in that order; only the last branch checks for Bluetooth takeovers.
			ConnectionState connectionState = controllerSdk.getConnectionState( mCurrentlyViewedZoneEnum );
			if ( ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST == connectionState ) {

				// All three conditions must hold before leaving: still reconnecting, configured to
				// return on device loss, and the SDK not recovering the primary.
				if (PlayFiSingleton.getInstance().isReconnecting(mCurrentlyViewedZoneIndex))
				{
					if (PlayFiSingleton.getInstance().shouldReturnToMainMenuOnDeviceLost()) {
						if ( !controllerSdk.isRecoveringPrimaryDevice() ) {
							returnToMainMenu();
						}
					}
				}
			} else if ( ConnectionState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionState) {
				// Switches later ticks into the reconnect-counting branch at the top.
				startReconnecting();
			} else if ( controllerSdk.isZoneConnected( mCurrentlyViewedZoneEnum ) ) {
				PlayFiDevice2 primaryDevice = controllerSdk.getPrimaryDevice( mCurrentlyViewedZoneEnum );

				// Bluetooth checks are skipped while waiting for approval. A primary on Bluetooth
				// to another device drops the zone and resets to the main menu; one on Bluetooth
				// to a paired device drops the zone and calls the onPairedDeviceConnected hook.
				if ( primaryDevice != null && !PlayFiSingleton.getInstance().isWaitingForApproval() ) {
					// If we were connected via Bluetooth to another device, drop the zone and exit the activity
					if ( controllerSdk.deviceAvailability( primaryDevice, mCurrentlyViewedZoneEnum ) == ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE ) {
						Logger.warn("PlayFiActionBarActivity", "PlayFiActionBarActivity - CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE");
						controllerSdk.disconnectZone( mCurrentlyViewedZoneEnum );
						if ( controllerSdk.getConnectedZoneCount() == 0 )
							controllerSdk.resumeConnection();

						resetToMainMenu();
					} else if ( controllerSdk.deviceAvailability( primaryDevice, mCurrentlyViewedZoneEnum ) == ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE ) {
						Logger.warn("PlayFiActionBarActivity", "PlayFiActionBarActivity - CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE");
						controllerSdk.disconnectZone( mCurrentlyViewedZoneEnum );
						if ( controllerSdk.getConnectedZoneCount() == 0 )
							controllerSdk.resumeConnection();

						onPairedDeviceConnected();
					}

					// If other devices are connected over bluetooth, toast a message
					// TODO: This code appears fragile because it relies solely on the "PlayFi discoverable" state, which may be stale for certain
					// device models. This also does not handle the case where we're properly connected to the device that is in "PlayFi Discoverable"
					// mode
					List<PlayFiDevice2> allDevices = controllerSdk.getDevices(mCurrentlyViewedZoneEnum);
					// For every non-primary device in the zone, it logs the discoverable state and
					// sends the command and toast when the device is both discoverable and on
					// Bluetooth.
					if (allDevices != null && allDevices.size() > 0) {
						for (PlayFiDevice2 playFiDevice2 : allDevices) {
							if (playFiDevice2 != null &&
									!playFiDevice2.getId().contentEquals(primaryDevice.getId()) ) {

								if (controllerSdk.isPlayFiDiscoverable(playFiDevice2, mCurrentlyViewedZoneEnum)) {
									Logger.debug("bluetooth-playfi", playFiDevice2.getName()+
											" mControllerSdk.deviceAvailability( primaryDevice, mCurrentlyViewedZoneEnum ): "+
											controllerSdk.deviceAvailability(primaryDevice, mCurrentlyViewedZoneEnum));
								}

								if ((controllerSdk.deviceAvailability(playFiDevice2, mCurrentlyViewedZoneEnum) == ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE ||
										controllerSdk.deviceAvailability(playFiDevice2, mCurrentlyViewedZoneEnum) == ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE ) &&
										controllerSdk.isPlayFiDiscoverable(playFiDevice2, mCurrentlyViewedZoneEnum)) {
									controllerSdk.sendCommand( 4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", playFiDevice2, mCurrentlyViewedZoneEnum );

									String lsTextToToast =
											"Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";

									if (PlayFiSingleton.getInstance().getTakeOverMessageStringId() != -1) {
										// The toast is the device name followed by the configured
										// takeover text, or a fixed error text when the id is -1.
										lsTextToToast = playFiDevice2.getName()+" "+getResources().getText(PlayFiSingleton.getInstance().getTakeOverMessageStringId());
									}
									Toast.makeText(getApplicationContext(), lsTextToToast, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else if (primaryDevice != null) {
					ConnectionStatus pairingResult = controllerSdk.deviceAvailability(primaryDevice, mCurrentlyViewedZoneEnum);

					if (pairingResult == ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK) {
					}
				}
			}


		} else {
			// With the zone not connected and no reconnect in progress, the dialog is hidden and
			// the UI leaves once the singleton reports the zone disconnected.
			if (!PlayFiSingleton.getInstance().isReconnecting(mCurrentlyViewedZoneIndex)) {
				hideReconnectingDialog2();
				if( !controllerSdk.isZoneConnected( mCurrentlyViewedZoneEnum ) &&
						PlayFiSingleton.getInstance().isZoneDisconnected(mCurrentlyViewedZoneIndex))
					returnToMainMenu();
			}
		}

		// Toast any controllerError messages that have arisen relating to speaker groups
		String errorToToast = PlayFiSingleton.getInstance().getControllerErrorMessage(mCurrentlyViewedZoneIndex);
		// Runs on every tick that gets past the reconnect branch, whether or not the zone is
		// connected; a null message means there is nothing to show.
		if (errorToToast != null) {
			String lsTextToToast = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
			if (PlayFiSingleton.getInstance().getTakeOverMessageStringId() != -1) {
				lsTextToToast = errorToToast+" "+getResources().getText(PlayFiSingleton.getInstance().getTakeOverMessageStringId());
			}
			Toast.makeText(getApplicationContext(), lsTextToToast, Toast.LENGTH_LONG).show();
		}

		// Subclass hook, called last so it sees the outcome of every check above.
		onStateChecked();
	}

	/**
	 * A non-launcher activity finishes with result 676, and its parents pass that code down to the
	 * launcher; the launcher hands the zone error to the singleton directly.
	 */
	private void handleConnectionError() {
		// There was a fatal error - navigate back to the main menu and display the error
		if (!isLauncherActivity()) {
			resetUIBackToMainMenuAndShowErrorDialog();
		} else {
			onZoneChanged(PlayFiSingleton.getInstance().getErrorCode(mCurrentlyViewedZoneIndex));
		}
	}

	/**
	 * A non-launcher activity finishes with result 670; the launcher shows device selection
	 * instead.
	 */
	private void handleInternetLost() {
		if (!isLauncherActivity()) {
			resetUIBackToMainMenuAndShowInternetLostDialog();
		}
		else {
			showDeviceSelection();
		}
	}


	/**
	 * Hides the reconnecting dialog.
	 */
	private void hideReconnectingDialog2() {
		// Any exception from dismissing is swallowed. The field is cleared so the next show builds
		// a new dialog.
		if (mReconnectingDialog!=null) {
			try {
				if (mReconnectingDialog.isShowing()) {
					Logger.debug("ReconnectionThread","PlayFiActionBarActivity: " + this.getLocalClassName() + " - hideReconnectingDialog()");
				}
				mReconnectingDialog.dismiss();
				mReconnectingDialog=null;
			} catch(Exception e) {};
		}
	}

	private void showReconnectingDialog() {
		Logger.debug("ReconnectionThread" + mCurrentlyViewedZoneIndex,"PlayFiActionBarActivity: " + this.getLocalClassName() + " - showReconnectingDialog()");
		// The dialog is built once and reused on later ticks. The message falls back to a fixed
		// error text when no string id (-1) is configured, and it cannot be cancelled by the user.
		if (mReconnectingDialog==null) {
			try {
				mReconnectingDialog= new ProgressDialog(this);
				mReconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if (PlayFiSingleton.getInstance().getPleaseWaitReconnectingStringId() != -1) {
					mReconnectingDialog.setMessage(getResources().getText(PlayFiSingleton.getInstance().getPleaseWaitReconnectingStringId()));
				} else {
					mReconnectingDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
				}
				mReconnectingDialog.setCancelable(false);
			} catch (Exception e) {
				Logger.warn("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == "+e);
			}
		}

		// Exceptions from show are logged, and the dialog stays in place for the next attempt.
		try {
			mReconnectingDialog.show();
		} catch (Exception e) {
			Logger.warn("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.error("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.info("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == "+e);
			Logger.debug("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == "+e);

		}
	}

	/**
	 * Protected so subclasses can change the reaction to the connected flag from
	 * getConnectionLostState separately from returnToMainMenu; both default to
	 * resetUIBackToMainMenu2.
	 */
	protected void resetToMainMenu() {
		resetUIBackToMainMenu2();
	}

	/**
	 * Periodically called.  Allows overriders to do things like check for player loading complete, reboot complete, disconnected.
	 */
	public void onStateChecked() {}

	/**
	 * Called from the ticker thread; sending through the handler moves the work onto the UI
	 * thread.
	 */
	public void postUiTick() {
		Message msg= mUpdateHandler.obtainMessage();
		mUpdateHandler.sendMessage(msg);
	}

	//--Method containing the reconnection logic
	public void startReconnecting() {
		// The singleton flag is what the tick polls to learn that the reconnect has finished.
		mbAttemptingToReconnect = true;
		mnReconnectAttempts = 0;
		PlayFiSingleton.getInstance().setAttemptingToReconnect(true);
		showReconnectingDialog();
	}

	/**
	 * After disconnecting the zones, the SDK connection is resumed before the UI is reset with the
	 * Wi-Fi-lost result.
	 */
	public void resetAllZones() {
		// Disconnect all zones
		for (int i = 0; i < 7; i++ ) {
			// Each index is mapped through getZoneForIndex.
			controllerSdk.disconnectZone( getZoneForIndex( i ) );
		}
		controllerSdk.resumeConnection();

		// Reset the UI
		if (!isLauncherActivity()) {
			resetUIBackToMainMenuAndShowWifiLostDialog();
		} else {
			showVolumeControl();
		}
	}

	/**
	 * This returns us to the activity that presents the main menu.
	 */
	public void resetUIBackToMainMenu2() {
		Logger.info("temp3","PlayFiActionBarActivity - "+this.getLocalClassName()+" - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): "+!isLauncherActivity());
		// The launcher has no parent to return to, so it stays open.
		if (!isLauncherActivity() ) {
			Logger.info("temp3","Finishing from resetUIBackToMainMenu with result: RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
			// A parent that receives 667 in onActivityResult calls this same method, so the chain
			// finishes back to the launcher.
			setResult( 667 );
			finishWithReason( "resetUIBackToMainMenu - RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE" );
		}
	}

	/** resetUIBackToMainMenuAndShowErrorDialog
	 * Closes this activity with the result that makes the main menu show the error dialog.
	 */
	public void resetUIBackToMainMenuAndShowErrorDialog() {
		// The launcher branch repeats handleConnectionError's launcher branch, so it does the same
		// thing when called directly.
		if (!isLauncherActivity()) {
			setResult(676);
			finishWithReason("resetUIBackToMainMenuAndShowErrorDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
		} else {
			onZoneChanged(PlayFiSingleton.getInstance().getErrorCode(mCurrentlyViewedZoneIndex));
		}
	}

	/**
	 * Closes this activity with the result that makes the main menu show the internet connection lost dialog.
	 */
	public void resetUIBackToMainMenuAndShowInternetLostDialog() {
		// The launcher shows device selection directly instead of finishing.
		if (!isLauncherActivity()) {
			setResult( 670 );
			finishWithReason("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
		} else {
			showDeviceSelection();
		}
	}

	/** Closes this activity with the result that makes the main menu show the wifi lost dialog.
	 */
	public void resetUIBackToMainMenuAndShowWifiLostDialog() {
		// A parent receiving 669 calls this method again, so every non-launcher activity closes
		// until the launcher shows volume control.
		if (!isLauncherActivity()) {
			setResult( 669 );
			finishWithReason("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
		} else {
			showVolumeControl();
		}
	}

	public void showDeviceSelection() {
		PlayFiSingleton.getInstance().showDeviceSelection();
	}

	public void showVolumeControl() {
		PlayFiSingleton.getInstance().showVolumeControl();
	}

	/**
	 * Defaults to false, which selects the finish-with-result branch in every reset method.
	 */
	public boolean isLauncherActivity() {
		return launcherActivity;
	}

	protected void logFinishReason( String sReason ) {
		Logger.info("temp3", "Finishing due to [" + sReason + "] this ["+this+"]");
	}

	protected void onVolumeUpKey( KeyEvent event ) {
		controllerSdk.volumeUp( mCurrentlyViewedZoneEnum );
	}

	/**
	 * Volume keys are consumed for both down and up events but act only on up, so one press
	 * changes the zone volume by one step and the key event never reaches the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP) {
					onVolumeUpKey( event );
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP) {
					onVolumeDownKey( event );
				}
				return true;
		}

		// otherwise, pass it up chain; let system handle it
		return super.dispatchKeyEvent( event );
	}

	/**
	 * Indexes outside 0 to 5 map to ZONE_0.
	 */
	public Zone getZoneForIndex( int index ) {
		switch (index) {
			case 0:
				return Zone.ZONE_0;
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

	/**
	 * A non-launcher activity passes recognised result codes up by setting the same result and
	 * finishing. 667 and 669 go through the reset methods, which do the same, and unrecognised
	 * codes are ignored.
	 */
	@Override
	public void onActivityResult( int pnRequestCode, int pnResultCode, Intent pdataIntent ) {
		if ( !launcherActivity ) {
			if ( pnResultCode == 666 ) {
				exitApplication();
			} else if ( pnResultCode == 667 ) {
				resetUIBackToMainMenu2();
			} else if ( pnResultCode == 669 ) {
				resetUIBackToMainMenuAndShowWifiLostDialog();
			}
			else if ( pnResultCode == 674 ) {
				// 674, 675, 676 and 673 are only passed up; this class never acts on them.
				setResult( 674 );
				finishWithReason( "onActivityResult - RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE" );
			}
			else if ( pnResultCode == 675 ) {
				setResult( 675 );
				finishWithReason( "onActivityResult - RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE" );
			}
			else if (pnResultCode == 676) {
				setResult( 676 );
				finishWithReason( "onActivityResult - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE" );
			}
			else if (pnResultCode == 673) {
				setResult( 673 );
				finishWithReason( "onActivityResult - RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE" );
			}
		} else {
			// If the onActivityResult response is EXIT_APPLICATION
			if (pnResultCode == 666) {
				// Just end the application
				shutDownAndExit();
			} else if (pnResultCode == 669) {
				// The launcher acts only on 666, 669 and 676; other codes leave it unchanged.
				showVolumeControl();
			} else if (pnResultCode == 676) {
				onZoneChanged(PlayFiSingleton.getInstance().getErrorCode(mCurrentlyViewedZoneIndex));
			}
		}
	}

	/**
	 * The zone defaults to ZONE_0 and index 0, and the SDK reference is set before super.onCreate
	 * runs.
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// set default zone to initial value to 0
		mCurrentlyViewedZoneEnum= Zone.ZONE_0;
		mCurrentlyViewedZoneIndex= 0;
		mConnectivityReceiver= null;
		mReconnectingDialog = null;
		controllerSdk = PlayFiController.getInstance();

		super.onCreate(pSavedInstanceState);
		mUpdateHandler = new UpdateHandler(this);
	}

	/**
	 * Passes the current zone index to the singleton; the error code argument is available to
	 * subclasses that override this.
	 */
	public void onZoneChanged( ErrorCode controllerError ) {
		PlayFiSingleton.getInstance().handleZoneError(mCurrentlyViewedZoneIndex);
	}

	/** Used to notify activities to just prepare for exit */
	public void onBeforeExit() {
	}

	/**
	 * The ticker is stopped here as well as in onPause, so no tick is posted to a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		if(mReconnectingDialog!=null) {
			mReconnectingDialog.dismiss();
			mReconnectingDialog=null;
		}
		if(mTicker!=null) {
			mTicker.stopTicking();
			mTicker=null;
		}

		super.onDestroy();
	}

	/**
	 * Stopping the ticker on pause means no connection checks run while the activity is in the
	 * background.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(mTicker!=null) {
			mTicker.stopTicking();
			mTicker=null;
		}

		// Suspend the SDK connection when no zone is connected
		if ( controllerSdk.getConnectedZoneCount() == 0 && !controllerSdk.isConnectionSuspended() ) {
			// Suspension happens only when no zone is connected, and onResume undoes it under the
			// same condition.
			controllerSdk.suspendConnection();
		}
	}

	/**
	 * Runs after onCreate, so the zone index is back to 0 when isReconnecting is checked.
	 */
	@Override
	public void onRestoreInstanceState(Bundle pSavedInstanceState) {
		super.onRestoreInstanceState(pSavedInstanceState);

		// Bundle.getBoolean returns false for a missing key, and onSaveInstanceState writes this
		// key only when a dialog exists.
		boolean wasShowing = pSavedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");

		mbSentReconnect = pSavedInstanceState.getBoolean("mbSentReconnect");
		mbAttemptingToRestartAudioPlayback = pSavedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");
		if (wasShowing) {
			if (PlayFiSingleton.getInstance().isReconnecting(mCurrentlyViewedZoneIndex)) {
				// Display it again only if still reconnecting
				showReconnectingDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		// create new ticker
		if(mTicker==null) {
			// A new thread is created on each resume, because onPause stops and drops the previous
			// one.
			mTicker= new TickerThread();
			mTicker.start();
		}

		super.onResume();

		// The singleton can ask for a reconnect while this activity is paused; it starts on the
		// next resume.
		if(PlayFiSingleton.getInstance().isReconnectRequested()) {
			startReconnecting();
		}

		// Resume the SDK connection when no zone is connected
		if ( controllerSdk.getConnectedZoneCount() == 0 && controllerSdk.isConnectionSuspended() && !PlayFiSingleton.getInstance().isSdkConnectionBlocked() ) {
			// Not resumed while the singleton reports the SDK connection as blocked.
			controllerSdk.resumeConnection();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle pSavedInstanceState) {
		// With no dialog, the key is left out, and restore reads it as false.
		if (mReconnectingDialog!=null)
			pSavedInstanceState.putBoolean("isAttemptingToReconnectDialogShowing", mReconnectingDialog.isShowing());
		pSavedInstanceState.putBoolean("mbSentReconnect", mbSentReconnect);
		pSavedInstanceState.putBoolean("mbAttemptingToRestartAudioPlayback", mbAttemptingToRestartAudioPlayback);
		super.onSaveInstanceState(pSavedInstanceState);
	}



	@Override
	protected void onStart () {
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

	/*
	 * Shuts down the controller SDK, notifies the activity and exits the application.
	 */
	public void shutDownAndExit() {
		// The SDK is shut down before onBeforeExit, so overriding activities prepare for exit with
		// the SDK already stopped.
		mbExitRequested = true;

		controllerSdk.shutdown();
		onBeforeExit();
		exitApplication();
	}

	/**
	 * Result 666 makes each non-launcher parent call exitApplication in turn, and the launcher
	 * calls shutDownAndExit.
	 */
	public void exitApplication() {
		setResult( 666 );
		finishWithReason( "exitApplication - EXIT_APPLICATION_INTENT_RESULT_VALUE" );
	}

	protected void returnToMainMenu() {
		resetUIBackToMainMenu2();
	}

	/**
	 * The SDK connection is resumed when the disconnected zone was the last one connected.
	 */
	protected void removeCurrentZoneAndReset() {
		// Disconnect the zone
		controllerSdk.disconnectZone( mCurrentlyViewedZoneEnum );
		if ( controllerSdk.getConnectedZoneCount() == 0 )
			controllerSdk.resumeConnection();

		// Go back to main menu
		resetUIBackToMainMenu2();
	}

	/**
	 * Final, so every finish in this class logs its reason first.
	 */
	protected final void finishWithReason( String sReason ) {
		logFinishReason( sReason );
		finish();
	}

	protected void onPairedDeviceConnected() {}

	protected void onVolumeDownKey( KeyEvent event ) {
		controllerSdk.volumeDown( mCurrentlyViewedZoneEnum );
	}
}
