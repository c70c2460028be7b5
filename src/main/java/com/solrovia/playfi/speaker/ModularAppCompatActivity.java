/*
 * Base activity that shows, tracks and restores the app's warning dialogs: connection lost, zone
 * closed by another user, Bluetooth takeover, power transition, external input, stop update and
 * enable Wi-Fi. Each dialog is held in its own field. onSaveInstanceState records which ones are
 * showing, onRestoreInstanceState re-shows at most one of them, and onDestroy dismisses and clears
 * every field. Launch intents can also request a dialog through boolean extras, which checkExtras
 * reads and removes during onPostCreate. The update flags and the stored primary name go into the
 * saved bundle and feed the stop update and power transition dialogs, while most overridden SDK
 * handlers only write a trace line.
 */
package com.solrovia.playfi.speaker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayFiPlayerAppCompatActivity;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import org.apache.commons.lang3.StringUtils;

/**
 * Base activity of the modular UI. Shows the connection lost, power transition, takeover, external input,
 * stop update and enable Wi-Fi dialogs and restores them after the activity is recreated.
 */
@SuppressLint("Registered")
public class ModularAppCompatActivity extends PlayFiPlayerAppCompatActivity {

	/**
	 * Tag for this class's AppLog trace, debug and info calls.
	 */
	private static final String TAG = "ModularUI - ModularAppCompatActivity";

	//==============
	//  Variables
	//==============	
    /** Name of the primary device shown in the power transition dialog */
	private String primaryNameForPowerTransition;

	/**
	 * True when the update manager reports a mandatory or recovery update. It is set by
	 * updateCurrentUpdateType, kept across recreation through the saved bundle, and read by
	 * showStopUpdateDialog2 to pick the title and message.
	 */
	boolean mandatoryUpdate;
	/**
	 * True when the reported status is one of the two no-longer-supported states. Together with
	 * mandatoryUpdate it turns the stop update dialog's negative button into Close App instead of
	 * Home.
	 */
	boolean obsoleteUpdate;
	
	// Dialogs for show/hide
	private AlertDialog wifiLostDialog;
	/**
	 * Each dialog field stays null until its show method builds it. Most show methods dismiss and
	 * rebuild their dialog, while showEnableWifiDialog reuses its instance. onDestroy dismisses
	 * and nulls all of them.
	 */
	private AlertDialog linkedDeviceDialog;
	private AlertDialog primaryRemoteClosedDialog;
	private AlertDialog powerTransitionDialog;
	private AlertDialog bluetoothTakeoverDialog;
	private AlertDialog externalInputDialog;
	private AlertDialog stopUpdateDialog;
	private AlertDialog enableWifiDialog;
	/** A linked speaker's takeover that happened while this screen was paused. */
	final LinkedTakeover linkedTakeover = new LinkedTakeover();



	//==========
	//  Methods
	//==========

    @Override
    protected void onUiInitialized() {
    }
    

    /**
     * The SDK event handlers from here down to showReconnectingDialog2 only write a trace line,
     * except the two close handlers. This class takes no other action on these events.
     */
    @Override
	protected void handleDevicesLost2() {
		AppLog.trace(TAG, "handleDevicesLost()");
	}

    @Override
	protected void handlePrimaryAuxiliaryPluggedIntoSpeaker2(PlayFiDevice2 newDevice) {
		AppLog.trace(TAG, "handlePrimaryAuxiliaryPluggedIntoSpeaker()");
	}
    
    @Override
	protected void handleLinkedAuxiliaryPluggedIntoSpeaker2(PlayFiDevice2 newDevice) {
    	AppLog.trace(TAG, "handleLinkedAuxiliaryPluggedIntoSpeaker()");
	}

    /**
     * Also called from onResume when a linked takeover was pending before resuming; here it only
     * traces the device name.
     */
    @Override
	protected void handleLinkedDeviceWasTakenOver2(String name) {
    	AppLog.trace(TAG, "handleLinkedDeviceWasTakenOver(" + name + ")");
	}

    @Override
	protected void handlePrimaryDeviceWasTakenOver2() {
		AppLog.trace(TAG, "handlePrimaryDeviceWasTakenOver()");
	}


    @Override
	public void handlePrimarySourceSwitch2() {
		AppLog.trace(TAG, "handlePrimarySourceSwitch()");
	}



    @Override
	protected void handlePowerTransitionOfPrimaryDevice2() {
		AppLog.trace(TAG, "handlePowerTransitionOfPrimaryDevice()");
	}



	@Override
	public void resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog2() {
		AppLog.trace(TAG, "resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog()");
	}
	
	@Override
	public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog2() {
		AppLog.trace(TAG, "resetUIBackToMainMenuAndShowInternetConnectionLostDialog()");
	}
	
	@Override
	public void resetUIBackToMainMenuAndShowErrorDialog2() {
		AppLog.trace(TAG, "resetUIBackToMainMenuAndShowErrorDialog()");
	}
	
    /**
     * A foreground close request goes to completelyKillTheApp, unlike the background variant
     * below.
     */
    @Override
	protected void onCloseApplication2() {
    	AppLog.trace(TAG, "onCloseApplication()");
		completelyKillTheApp();
	}
    
    /**
     * A close request that arrives in the background does not call completelyKillTheApp. Instead
     * the controller starts searching for devices again.
     */
    @Override
	protected void onCloseApplicationFromBackground2() {
    	AppLog.debug(TAG, "onCloseApplicationFromBackground() - startSearchingForPlayFiDevices()");
		controllerSdk.startSearchingForPlayFiDevices();
	}
    
	@Override
	protected void showReconnectingDialog2() {
		AppLog.trace(TAG, "showReconnectingDialog()");
	}
    
	/**
	 * Shows the "WIFI Lost" dialog for the current zone.
	 */
	public void showWifiLostDialog(){
		AppLog.trace(TAG, "showWifiLostDialog()");
		// Uses the zone the application singleton reports as current. The full dialog therefore
		// appears only when that zone is the redistribution zone; any other zone takes the toast
		// path.
		showWifiLostDialogForZone(ApplicationSingleton.getInstance().getCurrentZone());
	}

	/**
	 * Convenience method to apply the branded action bar background when the flag is defined
	 * within the boolean resources.
	 */
	protected void applyBrandedActionBarBackground() {
		// The flag is read from a boolean resource, so the build's resources, not code, decide
		// whether the header drawable replaces the default action bar background.
		boolean shouldApplyBrandActionbarBackground = getResources().getBoolean(com.dish.playfi.R.bool.useBrandCustomActionBarBackground);
		if (shouldApplyBrandActionbarBackground) {
			// Needs a support action bar to exist, for example after setupToolbar. Without one,
			// getSupportActionBar() returns null at this point.
			getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, com.dish.playfi.R.drawable.window_pane_header_background));
		}
	}
	
	
	//===========
	//  Helpers
	//===========
	
    /**
     * <p>Updates the mandatory and obsolete update flags based on the current status from the {@link UpdateManager},
     * determined by passing in {@code null} for the device.</p>
     */
    protected void updateCurrentUpdateType() {
    	// A null device asks the update manager for its overall status rather than for one
    	// speaker's. The cast selects the PlayFiDevice2 overload for the null argument.
    	UpdateStatus currentUpdateType = UpdateManager.getInstance().getUpdateStatus((PlayFiDevice2) null);
    	// Example: RECOVERY_UPDATE sets mandatoryUpdate true and obsoleteUpdate false. Any status
    	// outside the four listed leaves both flags false.
    	mandatoryUpdate = currentUpdateType == UpdateStatus.MANDATORY_UPDATE || currentUpdateType == UpdateStatus.RECOVERY_UPDATE;
    	obsoleteUpdate = currentUpdateType == UpdateStatus.NO_LONGER_SUPPORTED || currentUpdateType == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
    	
    	AppLog.debug(TAG, "setCurrentUpdateType() - updateType: " + currentUpdateType + ", mbMandatoryUpdate: " + mandatoryUpdate + ", mbObsoleteUpdate: " + obsoleteUpdate);
    }

    /**
     * Sets the layout's toolbar as the support action bar.
     */
    protected final void setupToolbar() {
    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	if (toolbar == null) {
    		// The current layout must contain a view with id toolbar. Without one the method fails
    		// fast instead of leaving the activity without a support action bar.
    		throw new IllegalArgumentException("toolbar is not declared in this layout");
    	}
    	toolbar.setLogoDescription("Example");
    	setSupportActionBar(toolbar);
    }


	protected void onDeviceNameChanged(String string) {

	}
	
    
	protected void onZoneChangeHook(Zone newZone) {}



	/**
	 * Called after the wifi lost toast path and at the end of the power transition dialog, with
	 * the zone involved. Empty in this class.
	 */
	protected void onZoneSwitched(Zone newlyActiveZone) {}


	@Override
	public void logCurrentState() {
		AppLog.dumpState();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		AppLog.trace(TAG, "onPostCreate");
    	// The superclass runs first, then launch extras are checked, so any requested dialog is
    	// shown after the base post-create work.
    	super.onPostCreate(savedInstanceState);
    	
    	Bundle bundle = getIntent().getExtras();
		// An activity started without extras skips the checks entirely.
		if (bundle != null) {
			checkExtras(bundle);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		AppLog.trace(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		
		primaryNameForPowerTransition = savedInstanceState.getString("primary_name_for_power_transition");
		// Falls back to the localized default name when the saved name is missing or empty, for
		// example when no power transition dialog had set it before saving.
		if (StringUtils.isEmpty(primaryNameForPowerTransition)) {
			primaryNameForPowerTransition = getString(com.dish.playfi.R.string.PlayFi);
		}
		
		// Missing keys read as false, so a bundle without these entries restores both update flags
		// as false.
		mandatoryUpdate = savedInstanceState.getBoolean("mandatory_update", false);
		obsoleteUpdate = savedInstanceState.getBoolean("obsolete_update", false);
		
		// A showing key is written only when its dialog field existed at save time. An absent key
		// reads as false, meaning not showing.
		boolean wifiLostDialogShowing = savedInstanceState.getBoolean("wifi_lost_dialog_showing", false);
		boolean powerTransitionDialogShowing = savedInstanceState.getBoolean("power_transition_dialog_showing", false);
		boolean primaryRemoteClosedDialogShowing = savedInstanceState.getBoolean("primary_remote_closed_showing", false);
		boolean bluetoothTakeoverDialogShowing = savedInstanceState.getBoolean("primary_taken_bluetooth_dialog_showing", false);
		boolean externalInputDialogShowing = savedInstanceState.getBoolean("external_input_dialog_showing", false);
		boolean stopUpdateDialogShowing = savedInstanceState.getBoolean("stop_update_dialog_showing", false);
		boolean enableWifiDialogShowing = savedInstanceState.getBoolean("enable_wifi_dialog_showing", false);

		// Make sure we do not allow dialogs to be restored over a wifi lost dialog
		if (wifiLostDialogShowing) {
			showWifiLostDialog();
		}
		else if (primaryRemoteClosedDialogShowing) {
			// Only the first showing dialog in this order is restored. For example, if both the
			// power transition and the stop update dialog were saved as showing, only the power
			// transition dialog comes back.
			showPrimaryRemoteClosedDialog2();
		}
		else if (bluetoothTakeoverDialogShowing) {
			showBluetoothTakeoverDialog();
		} else if (powerTransitionDialogShowing) {
			// true makes the dialog reuse primaryNameForPowerTransition restored above instead of
			// reading the zone's primary device again.
			showPowerTransitionDialog2(true);
		} else if (externalInputDialogShowing) {
			showExternalInputDialog2();
		} else if (stopUpdateDialogShowing) {
			showStopUpdateDialog2();
		} else if (enableWifiDialogShowing) {
			showEnableWifiDialog();
		}
	}
	

	@Override
	protected void onResume() {
		// The pending flag is captured before super.onResume(), so the decision uses the state
		// recorded before resuming. The takeover is then reported with the recorded device name.
		boolean takerOverOnStart = linkedTakeover.isPending();
		super.onResume();
		if (takerOverOnStart) {
			handleLinkedDeviceWasTakenOver2(linkedTakeover.getDeviceName());
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.trace(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		
		// May store null when no name was ever set. Restore then falls back to the default
		// localized name.
		outState.putString("primary_name_for_power_transition", primaryNameForPowerTransition);
		outState.putBoolean("mandatory_update", mandatoryUpdate);
		outState.putBoolean("obsolete_update", obsoleteUpdate);
		
		// A never-built dialog leaves no key, which restore treats as not showing.
		if (wifiLostDialog != null) {
			outState.putBoolean("wifi_lost_dialog_showing", wifiLostDialog.isShowing());
		}
		if (primaryRemoteClosedDialog != null) {
			outState.putBoolean("primary_remote_closed_showing", primaryRemoteClosedDialog.isShowing());
		}
		if (bluetoothTakeoverDialog != null) {
			outState.putBoolean("primary_taken_bluetooth_dialog_showing", bluetoothTakeoverDialog.isShowing());
		}
		if (powerTransitionDialog != null) {
			outState.putBoolean("power_transition_dialog_showing", powerTransitionDialog.isShowing());
		}
		if (externalInputDialog != null) {
			outState.putBoolean("external_input_dialog_showing", externalInputDialog.isShowing());
		}
		if (stopUpdateDialog != null) {
			outState.putBoolean("stop_update_dialog_showing", stopUpdateDialog.isShowing());
		}
		if (enableWifiDialog != null) {
			outState.putBoolean("enable_wifi_dialog_showing", enableWifiDialog.isShowing());
		}
	}


	@Override
	protected void onDestroy() {
		// Every held dialog is dismissed and its field cleared so no dialog window outlives the
		// activity. After recreation, the dialogs are rebuilt from the saved showing flags
		// instead.
		super.onDestroy();
		
		if (wifiLostDialog != null) {
			wifiLostDialog.dismiss();
			wifiLostDialog = null;
		}
		if (linkedDeviceDialog != null) {
			linkedDeviceDialog.dismiss();
			linkedDeviceDialog = null;
		}
		if (primaryRemoteClosedDialog != null) {
			primaryRemoteClosedDialog.dismiss();
			primaryRemoteClosedDialog = null;
		}
		if (powerTransitionDialog != null) {
			powerTransitionDialog.dismiss();
			powerTransitionDialog = null;
		}
		if (bluetoothTakeoverDialog != null) {
			bluetoothTakeoverDialog.dismiss();
			bluetoothTakeoverDialog = null;
		}
		if (externalInputDialog != null) {
			externalInputDialog.dismiss();
			externalInputDialog = null;
		}
		if (stopUpdateDialog != null) {
			stopUpdateDialog.dismiss();
			stopUpdateDialog = null;
		}
		if (enableWifiDialog != null) {
			enableWifiDialog.dismiss();
			enableWifiDialog = null;
		}
	}


	/**
	 * Checks for various extras supplied, removes them from the intent and shows the appropriate dialog.
	 * @param bundle Launch {@link Bundle}.
	 */
	protected void checkExtras(Bundle bundle) {
		AppLog.trace(TAG, "checkExtras");
		
		// Check if the connection was lost
		boolean bShowConnectionLost = bundle.getBoolean("theConnectionWasLost", false);
		
		// Each recognized extra is removed from the intent once read, so later reads of
		// getIntent() no longer see it.
		if (bShowConnectionLost) {
			AppLog.trace(TAG, "checkExtras - PlayFiApplicationConstants.SHOW_CONNECTION_LOST_INTENT_EXTRA_STRING");
			getIntent().removeExtra("theConnectionWasLost");
		}
		
		// See if the primary device power transitioned
		boolean bShowPrimaryDevicePowerTransition = bundle.getBoolean("thePrimaryDevicePowerTransition", false);
		
		if (bShowPrimaryDevicePowerTransition) {
			AppLog.trace(TAG, "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_POWER_TRANSITION_EXTRA_STRING");
			getIntent().removeExtra("thePrimaryDevicePowerTransition");
		}
		
		// See if the primary device was remotely closed
		boolean bShowPrimaryDeviceRemoteClosed = bundle.getBoolean("thePrimaryDeviceWasRemoteClosed", false);
		
		if (bShowPrimaryDeviceRemoteClosed) {
			AppLog.trace(TAG, "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_REMOTE_CLOSED_INTENT_EXTRA_STRING");
			getIntent().removeExtra("thePrimaryDeviceWasRemoteClosed");
		}
		
		
		// Check if the primary device was taken over by our bluetooth
		boolean bShowPrimaryDeviceTakenByOurBluetooth = bundle.getBoolean("thePrimaryWasTakenByOurBluetooth", false);
		
		if (bShowPrimaryDeviceTakenByOurBluetooth) {
			AppLog.trace(TAG, "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_TAKEN_BY_OUR_BLUETOOTH_INTENT_EXTRA_STRING");
			getIntent().removeExtra("thePrimaryWasTakenByOurBluetooth");
		} 
		
		// Check if the primary device was taken by an external input
		boolean bShowPrimaryDeviceTakenByExternalInput = bundle.getBoolean("thePrimaryDeviceWasTakenByExternalInput", false);
		
		if (bShowPrimaryDeviceTakenByExternalInput) {
			AppLog.trace(TAG, "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_EXTERNAL_INPUT_EXTRA_STRING");
			getIntent().removeExtra("thePrimaryDeviceWasTakenByExternalInput");
		}
		
		// Show the dialog for the first extra found
		if (bShowConnectionLost) {
			showWifiLostDialog();
		} else if (bShowPrimaryDeviceRemoteClosed) {
			// The show order differs from the read order above: remote closed outranks Bluetooth
			// takeover and power transition. For example, extras for both power transition and
			// external input show only the power transition dialog.
			showPrimaryRemoteClosedDialog2();
		} else if (bShowPrimaryDeviceTakenByOurBluetooth) {
			showBluetoothTakeoverDialog();
		} else if (bShowPrimaryDevicePowerTransition) {
			// false makes the power transition dialog look up the primary name from the current
			// zone's device instead of using the stored one.
			showPowerTransitionDialog2(false);
		} else if (bShowPrimaryDeviceTakenByExternalInput) {
			showExternalInputDialog2();
		}
	}
	
	
	//===========
	//  Dialogs
	//===========
	
	/**
	 * Shows the default "WIFI Lost" dialog for the redistribution zone, otherwise a toast.
	 */
	public void showWifiLostDialogForZone(Zone wifiLostZone) {
		AppLog.trace(TAG, "showWifiLostDialog(PlayFiZoneEnum): " + wifiLostZone);
		
		// Only the redistribution zone gets a modal dialog. Every other zone gets a short toast,
		// the base class UI reset, and the onZoneSwitched hook.
		if (wifiLostZone == Zone.REDISTRIBUTION_ZONE) {
			// An earlier wifi lost dialog is dismissed first, so at most one is held and showing.
			if (wifiLostDialog != null) {
				wifiLostDialog.dismiss();
				wifiLostDialog = null;
			}
			
			// Start building dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Configure dialog
			builder.setIcon(R.drawable.warning_icon_yellow);
			builder.setTitle(R.string.Communication_Lost);
			builder.setMessage(R.string.Communication_with_the_primary_PlayFi_device_was_lost);
			// Not cancelable, so default back handling does nothing. The key listener dismisses
			// the dialog on back instead and swallows the first search keypress.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogDismissKeyListener(this));
			// A null listener still lets the OK button dismiss the dialog.
			builder.setPositiveButton(android.R.string.ok, null);
			// Show dialog
			wifiLostDialog = builder.create();
			wifiLostDialog.show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.Communication_Lost, Toast.LENGTH_SHORT).show();
			// The explicit super call runs the base class reset even if a subclass overrides that
			// method.
			super.resetUIBackToMainMenuAndShowWifiLostDialog();
			onZoneSwitched(wifiLostZone);
		}
	}
	
	/**
	 * Convenience method to show enable wifi.
	 */
	protected void showEnableWifiDialog() {
		// Built once and reused: later calls only show the held instance, unlike most dialogs
		// here, which are rebuilt on each call.
		if (enableWifiDialog == null) {
			// Start building dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Configure dialog
			builder.setIcon(R.drawable.warning_icon_yellow);
			builder.setTitle(R.string.Connect_Wifi);
			builder.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
			builder.setCancelable(false);
			builder.setOnKeyListener(new ActivityDismissKeyListener(this));
			// The positive button opens system Wi-Fi or wireless settings through
			// WifiSettingsClickListener. Cancel only dismisses the dialog.
			builder.setPositiveButton(R.string.WiFi_Settings, new WifiSettingsClickListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			// Show dialog
			enableWifiDialog = builder.create();
		}
		
		enableWifiDialog.show();
	}
	
	
	/**
	 * Shows the default "External Input" dialog.
	 */
	public void showExternalInputDialog2(){
		AppLog.trace(TAG, "showExternalInputDialog()");
		
		// Any previous external input dialog is dismissed and dropped, so a repeated event shows
		// one fresh dialog.
		if (externalInputDialog != null) {
			externalInputDialog.dismiss();
			externalInputDialog = null;
		}

		// Start building dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Configure dialog
		builder.setTitle(R.string.Source_Switched);
		builder.setMessage(R.string.The_primary_speakers_audio_has_been_switched_to_another_source);
		// Unlike the other warning dialogs here, this one is cancelable.
		builder.setCancelable(true);
		builder.setOnKeyListener(new ActivityKeyGuardListener(this));
		builder.setPositiveButton(android.R.string.ok, null);
		// Show dialog
		externalInputDialog = builder.create();
		externalInputDialog.show();
	}
	
	/**
	 * Shows the dialog telling that the primary device of the current zone now streams Bluetooth audio.
	 */
	protected void showBluetoothTakeoverDialog() {
		AppLog.trace(TAG, "showPrimaryDeviceWasTakenOverByOurBluetoothDialog()");
		
		// Delegates with the zone the application singleton reports as current.
		showBluetoothTakeoverDialogForZone(ApplicationSingleton.getInstance().getCurrentZone());
	}
	
	/**
	 * Shows the dialog telling that the primary device of the given zone now streams Bluetooth audio.
	 */
	protected void showBluetoothTakeoverDialogForZone(Zone bluetoothZone) {
		AppLog.trace(TAG, "showPrimaryDeviceWasTakenOverByOurBluetoothDialog()");
		
		// A previous takeover dialog is dismissed first, so only the newest one is held.
		if (bluetoothTakeoverDialog != null) {
			bluetoothTakeoverDialog.dismiss();
			bluetoothTakeoverDialog = null;
		}
		
		PlayFiDevice2 bluetoothPrimary = controllerSdk.getZoneDevice(bluetoothZone);
		String bluetoothPrimaryName = "Play-Fi";
		// Uses the zone's primary device name when the SDK returns a device; otherwise a fixed
		// fallback name is used.
		if (bluetoothPrimary != null) {
			bluetoothPrimaryName = bluetoothPrimary.getName();
		}
		
		// Start building dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Configure dialog
		builder.setIcon(R.drawable.warning_icon_yellow);
		builder.setTitle(R.string.Communication_Lost);
		// For example, a device named Kitchen yields Kitchen, a space, then the localized
		// streaming text.
		builder.setMessage(bluetoothPrimaryName + " " + getResources().getText(R.string.is_now_streaming_Bluetooth_audio));
		builder.setCancelable(false);
		builder.setOnKeyListener(new TakeoverKeyListener(this));
		builder.setPositiveButton(android.R.string.ok, null);
		// Show dialog
		bluetoothTakeoverDialog = builder.create();
		bluetoothTakeoverDialog.show();
	}
	
	/**
	 * Shows the default Power Transition dialog for the current zone.
	 * @param bNeedToCheckName if true the stored primary name is shown, otherwise the name is read
	 * from the zone's primary device.
	 */
	protected void showPowerTransitionDialog2(boolean bNeedToCheckName) {
		AppLog.trace(TAG, "showPowerTransitionDialog(boolean), nameProvided: " + bNeedToCheckName);
		
		Zone currentZone = ApplicationSingleton.getInstance().getCurrentZone();
		
		// The current zone is read at call time, so the dialog, the activation and the
		// onZoneSwitched hook all act on that zone.
		showPowerTransitionDialogForZone(bNeedToCheckName, currentZone);
	}

	/**
	 * Shows the power transition dialog for the given zone, makes that zone active, restarts
	 * device search when the controller reports no devices, and then calls onZoneSwitched. With
	 * bNeedToCheckName true, the stored primaryNameForPowerTransition is used unchanged, as after
	 * a restore.
	 */
	public void showPowerTransitionDialogForZone(boolean bNeedToCheckName, Zone currentZone) {
		AppLog.trace(TAG, "showPowerTransitionDialog(boolean, PlayFiZoneEnum), nameProvided: " + bNeedToCheckName + ", currentZone: " + currentZone);
		
		if (powerTransitionDialog != null) {
			powerTransitionDialog.dismiss();
			powerTransitionDialog = null;
		}
		
		boolean zoneHasPairedDevices = false;

		PlayFiController controller = PlayFiController.getInstance(); 

		// Look up the primary device name unless one was provided
		if (!bNeedToCheckName) {
			PlayFiDevice2 eventSourcePrimary = controller.getZoneDevice(currentZone);
			// The default is the localized app name, replaced by the zone device's name when one
			// exists. The result stays in the field, so a later save and restore can reuse it.
			primaryNameForPowerTransition = getString(com.dish.playfi.R.string.PlayFi);
			if (eventSourcePrimary != null) {
				primaryNameForPowerTransition = eventSourcePrimary.getName();
			}	
		}
		// Start building dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Configure dialog
		builder.setIcon(R.drawable.warning_icon_yellow);
		builder.setTitle(R.string.Communication_Lost);
		// Html.fromHtml renders the name in the highlight colour through a font tag, followed by
		// the localized end message.
		builder.setMessage(Html.fromHtml("<font color=\"" + ContextCompat.getColor(this, R.color.generic_highlight_text_color) + "\">" + primaryNameForPowerTransition + "</font> " + getResources().getText(R.string.Power_Transition_End_Message)));
		builder.setCancelable(false);
		builder.setOnKeyListener(new ActivityDialogKeyListener(this));
		// OK passes the zone to ActivityFragmentSelectListener, so the button acts on the zone
		// this dialog was shown for.
		builder.setPositiveButton(android.R.string.ok, new ActivityFragmentSelectListener(this, currentZone));
		// Show dialog
		powerTransitionDialog = builder.create();
		powerTransitionDialog.show();
		
		// The zone is made active as soon as the dialog is shown, without waiting for OK.
		controller.setZoneActive(currentZone);
		
		zoneHasPairedDevices = controller.getDeviceCount() > 0;
		AppLog.info(TAG, "showPowerTransitionDialog - zone: " + currentZone + " bPairedStill? " + zoneHasPairedDevices);
		if (!zoneHasPairedDevices) {
			// Nothing is paired any more, so search for devices again
			AppLog.debug(TAG, "showPowerTransitionDialog() - startSearchingForPlayFiDevices()");
			controller.startSearchingForPlayFiDevices();
		}
		
		// The hook runs last, after the dialog, the activation and any new device search.
		onZoneSwitched(currentZone);
	}

	/**
	 * Shows the default "Primary Remote Closed" dialog.
	 */
	/** Dismisses the update dialogs before an update screen is shown. */
	protected void dismissAllUpdateDialogs() {
		// Only the stop update dialog counts as an update dialog here. It is dismissed and
		// cleared, so the next show builds a new one.
		if (stopUpdateDialog != null) {
			stopUpdateDialog.dismiss();
			stopUpdateDialog = null;
		}
	}

	/**
	 * Shows the zone closed dialog, rebuilding it each time after dismissing a previous one. It is
	 * not cancelable and closes through OK or the back key handled by RemoteClosedKeyListener.
	 */
	public void showPrimaryRemoteClosedDialog2(){
		AppLog.trace(TAG, "showPrimaryRemoteClosedDialog()");
		
		if (primaryRemoteClosedDialog != null) {
			primaryRemoteClosedDialog.dismiss();
			primaryRemoteClosedDialog = null;
		}

		// Start building dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Configure dialog
		builder.setIcon(R.drawable.warning_icon_blue);
		builder.setTitle(R.string.Zone_Closed);
		builder.setMessage(R.string.Zone_Has_Been_Closed_By_Another_User);
		builder.setCancelable(false);
		builder.setOnKeyListener(new RemoteClosedKeyListener(this));
		builder.setPositiveButton(android.R.string.ok, null);
		// Show dialog
		primaryRemoteClosedDialog = builder.create();
		primaryRemoteClosedDialog.show();
	}
	
	/**
	 * Shows the default "Stop Update" dialog.
	 */
	protected void showStopUpdateDialog2() {
		AppLog.trace(TAG, "showStopUpdateDialog()");
		
		// A previous stop update dialog is dismissed first, so only one is held.
		if (stopUpdateDialog != null) {
			stopUpdateDialog.dismiss();
			stopUpdateDialog = null;
		}

		AppLog.debug(TAG, "mbMandatoryUpdate: " + mandatoryUpdate + ", mbObsoleteUpdate: " + obsoleteUpdate);
		// Start building dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Configure dialog
		builder.setIcon(R.drawable.warning_icon_blue);
		// A mandatory update gets the close app title plus a verbose message. Other cases get only
		// a question title, with no message.
		if (mandatoryUpdate) {
			builder.setTitle(R.string.Stop_Update_And_Close_App);
			builder.setMessage(R.string.Stop_Update_Verbose);
		} else {
			builder.setTitle(R.string.Stop_Update_Question);
		}
		builder.setOnKeyListener(new ActivitySearchKeyListener(this));
		// Example: obsolete but not mandatory gives the question title with a Close App button,
		// while neither flag gives a Home button. The flags should be refreshed, for example by
		// updateCurrentUpdateType, before this call.
		builder.setNegativeButton((mandatoryUpdate || obsoleteUpdate) ? R.string.Close_App : R.string.Home, new ActivityDialogClickListener(this));
		// Cancel sits on the positive button with a null listener, so it only dismisses the
		// dialog.
		builder.setPositiveButton(android.R.string.cancel, null);
		// Show dialog
		stopUpdateDialog = builder.create();
		if (stopUpdateDialog != null) {
			stopUpdateDialog.show();
		}
	}
	
}
