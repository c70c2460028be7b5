/*
 * Runs a software update of paired PlayFi devices and lists each device with its progress text.
 * startUpdate clears the error flags, checks permissions, disbands any surround setup through a
 * foreground service and pairs the devices. It then starts a PollingThread whose messages reach
 * pollUpdateProgress through a weakly held PollingHandler. Each poll re-reads the devices from
 * UpdateManager, decides whether every counted device has reached a final state, and sets one of
 * the connect-failed, device-not-found, update-failed or all-updated flags. processUpdateState
 * turns that flag into an error dialog or into the follow-on surround and Chromecast setup.
 * Because the instance is retained, open dialogs are dismissed on detach, recorded in a Bundle and
 * shown again on the next attach.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.update.UpdateStatus2;
import com.solrovia.playfi.sdk.update.UpdatingDevice;
import com.solrovia.playfi.settings.AppSettings;
import com.solrovia.playfi.surroundsound.SurroundSoundManager;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.surroundsound.delete.RearDeleteNotificationService;
import com.solrovia.playfi.surroundsound.setup.RearSetupNotificationService;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the progress of the PlayFi device software update and the dialogs for its failures.
 */
public class UpdatePlayFiDeviceSoftwareFragment extends AbsDummyListFragment {

    /**
     * Per-device update records from UpdateManager, replaced on every poll, so their count can
     * differ from recoveryComplete and updateStates, which startUpdate sizes only once.
     */
    List<UpdatingDevice> updatingDevices;
    /**
     * Set in onCreate to whether UpdateManager reports MANDATORY_UPDATE when asked with a null
     * device.
     */
    boolean mandatoryUpdate;
    /**
     * processUpdateState raises a new error dialog only while this is false, and sets it true when
     * it picks one of the three error dialogs.
     */
    boolean dialogPending;
    /**
     * Latches the one-time completion branch of processUpdateState; once true, every error
     * dialog's show step is skipped as well.
     */
    boolean finishedUpdate;
    /**
     * Context from onAttach, nulled in onDetach; while it is null the error dialogs return without
     * being built.
     */
    Context attachedContext;
    private PlayFiController controller;
    private Bundle savedDialogState;
    /**
     * Obtained in onAttach and nulled in onDetach, so popToModule sends nothing while the fragment
     * is detached.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    com.solrovia.playfi.sdk.update.UpdateManager updateManager;
    private RuntimePermissionsHelper permissionRequester;
    /**
     * Set by pollUpdateProgress when every counted device finished without a connect failure,
     * timeout or failure; processUpdateState consumes it and clears it.
     */
    private boolean allDevicesUpdated;
    /**
     * Number of devices not reported as DEVICE_UNAVAILABLE, computed in startUpdate and
     * overwritten by countCompletedDevices whenever a poll counts differently.
     */
    private int numberOfDevicesToUpdate;
    private boolean connectFailed;
    private boolean deviceNotFound;
    private boolean updateFailed;
    private boolean needsStart;
    /**
     * Per-device latch, indexed like updatingDevices at start, that turns true once the device has
     * reported RECOVERY_CREATED and then stays true; it raises the first argument of the progress
     * text from 1 to 2.
     */
    private boolean[] recoveryComplete;
    /**
     * Per-device value fixed in startUpdate: 3 for a software plus MCU update, 1 for software
     * only, 2 when there is no software update; getDummyItems uses it as the second argument of
     * the progress text.
     */
    private int[] updateStates;
    /**
     * Non-null only while polling runs; every stop path nulls it so that startUpdate can build a
     * fresh thread.
     */
    private PollingThread pollingThread;
    private PollingHandler pollingHandler;
    /**
     * Each dialog is kept in a field so that saveDialogs can record whether it is showing and
     * dismiss it, and so that onDestroy can dismiss it.
     */
    private AlertDialog connectFailedDialog;
    private AlertDialog pairingFailedDialog;
    private AlertDialog deviceNotFoundDialog;
    private AlertDialog updateFailedDialog;
    private AlertDialog disbandingDialog;
    private AlertDialog creatingDialog;

    /**
     * Responds to update progress requests sent by {@link PollingThread}.
     */
    private static class PollingHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment reachable; once
         * the fragment has been collected, messages are dropped.
         */
        private final WeakReference<UpdatePlayFiDeviceSoftwareFragment> owner;

        private PollingHandler(UpdatePlayFiDeviceSoftwareFragment updatePlayFiDeviceSoftwareFragment) {
            this.owner = new WeakReference<>(updatePlayFiDeviceSoftwareFragment);
        }

        /** {@inheritDoc} */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper of the thread that built this handler in startUpdate, so all
            // polling results are handled there rather than on the PollingThread.
            UpdatePlayFiDeviceSoftwareFragment updateFragment = owner.get();
            if (updateFragment != null) {
                updateFragment.pollUpdateProgress();
            }
        }
    }

    /**
     * Start the pending surround sound setup through the
     * {@link RearSetupNotificationService} and show its progress dialog.
     *
     * @return True if there was no surround sound setup to start
     */
    private boolean startRearSetup() {
        boolean result = false;

        // With a pending setup the result arrives later: the service broadcasts the
        // create-for-update action, and surroundSetupReceiver then dismisses the dialog and opens
        // the Chromecast setup, so the caller must not do that itself.
        if (SurroundSoundManager.getInstance().hasPendingSetup()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solrovia.playfi.surround_sound.create_for_update_complete");

            Context context = requireContext();
            // Registered again on each call; onDestroy unregisters it.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(surroundSetupReceiver, filter);
            // ContextCompat uses startForegroundService on API 26 and later and startService below
            // that.
            ContextCompat.startForegroundService(context, new Intent(context, RearSetupNotificationService.class));
            showCreatingSurroundDialog();
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Ends the completion path that processUpdateState began when a surround setup was pending.
     */
    private BroadcastReceiver surroundSetupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissCreatingDialog();
            openChromecastSetup();
        }
    };

    /**
     * Disband the existing surround sound setup through the
     * {@link RearDeleteNotificationService} and show its progress dialog.
     *
     * @return True if there was no surround sound setup to disband
     */
    private boolean startRearDelete() {
        boolean result = false;

        // When a surround setup exists, surroundDeleteReceiver later calls startUpdate again,
        // which calls this method once more, so pairing only goes ahead on a call that returns
        // true.
        if (SurroundUtils.hasSurroundSetup()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solrovia.playfi.surround_sound.delete_for_update_complete");

            Context context = requireContext();
            // Registered again on each call; onDestroy unregisters it.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(surroundDeleteReceiver, filter);
            ContextCompat.startForegroundService(context, new Intent(context, RearDeleteNotificationService.class));
            showDisbandingSurroundDialog();
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Fired when the disband service finishes; it re-enters startUpdate so that pairing can
     * proceed.
     */
    private BroadcastReceiver surroundDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDisbandingDialog();
            startUpdate();
        }
    };

    /**
     * Dismiss the surround setup progress dialog.
     */
    final void dismissCreatingDialog() {
        // Nulling the field makes repeated calls harmless and lets saveDialogs and onDestroy skip
        // a dialog that is already gone.
        if (creatingDialog != null) {
            creatingDialog.dismiss();
            creatingDialog = null;
        }
    }

    /**
     * Dismiss the surround disband progress dialog.
     */
    final void dismissDisbandingDialog() {
        if (disbandingDialog != null) {
            disbandingDialog.dismiss();
            disbandingDialog = null;
        }
    }

    /**
     * Close this instance of {@link UpdatePlayFiDeviceSoftwareFragment}
     */
    final void finishCurrentFragment() {
        // Closing is only requested by a local broadcast; this method removes nothing itself.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Get the {@link RuntimePermissionsHelper}
     */
    private RuntimePermissionsHelper getPermissionRequester() {
        return permissionRequester;
    }

    /**
     * This method checks the current state of the update and displays the appropriate dialogs.
     */
    private synchronized void processUpdateState() {
        // Without an initialized controller the update cannot continue, so the screen returns to
        // the module list and no flag is handled.
        if (!controller.isInitialized()) {
            popToModule();
            return;
        }

        // The branch order sets the priority: completion, then connect failure, then device not
        // found, then update failure. Only one branch runs per call, and each clears its own flag
        // so that a later call cannot handle it twice.
        if (!finishedUpdate && allDevicesUpdated) {
            //ALL DEVICES ARE DONE, CONTINUE WITH THE SURROUND AND CHROMECAST SETUP
            finishedUpdate = true;
            allDevicesUpdated = false;
            // Success stops polling here; the error paths already stop it in pollUpdateProgress.
            if (pollingThread != null) {
                pollingThread.stopPolling();
                pollingThread = null;
            }
            // True means no surround setup is pending, so the Chromecast setup opens at once;
            // otherwise surroundSetupReceiver opens it when the service finishes.
            if (startRearSetup()) {
                openChromecastSetup();
            }
        } else if (!dialogPending && connectFailed) {
            //THERE IS A CONNECT FAILED ERROR, SHOW THE CORRESPONDING DIALOG
            dialogPending = true;
            connectFailed = false;
            showConnectFailedDialog();
        } else if (!dialogPending && deviceNotFound) {
            //THERE IS A UPDATE TIMEOUT ERROR, SHOW THE CORRESPONDING DIALOG
            dialogPending = true;
            deviceNotFound = false;
            showDeviceNotFoundDialog();
        } else if (!dialogPending && updateFailed) {
            //THERE IS A UPDATE FAILED ERROR, SHOW THE CORRESPONDING DIALOG
            dialogPending = true;
            updateFailed = false;
            showUpdateFailedDialog();
        }

        // The i < size check covers a re-fetched list that is shorter than the arrays sized in
        // startUpdate.
        if (recoveryComplete != null) {
            for (int i = 0; i < recoveryComplete.length; i++) {
                if (i < updatingDevices.size() &&
                    updatingDevices.get(i).getStatus() == UpdateStatus2.RECOVERY_CREATED) {
                    recoveryComplete[i] = true;
                }
            }
        }

        //Update text in list
        refreshList();
    }

    /**
     * Return to the module screen and launch the Chromecast setup, or the setup for the
     * new devices when none of them has Chromecast built in.
     */
    final void openChromecastSetup() {
        // The pop to the module screen is requested first; nothing is launched when the shared
        // device list is empty or the fragment has no activity.
        popToModule();
        List<PlayFiDevice2> devices = ApplicationSingleton.getInstance().getDevices();
        if (devices.size() > 0 && getActivity() != null) {

            // Devices with Chromecast built in lead to ChromecastActivity with a flag marking
            // entry from setup; otherwise the Alexa setup for new devices is launched.
            if (ChromecastDeviceUtils.hasChromecastDevice(devices)) {
                Bundle extras = new Bundle();
                extras.putBoolean(
                        "com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
                ActivityLauncher.launch(getActivity(), ChromecastActivity.class,
                        ActivityLauncher.TransitionType.ZOOM_IN, extras);
            } else {
                ChromecastDeviceUtils.launchAlexaSetupForNewDevices(getActivity());
            }
        }
    }

    /**
     * Triggers when a polling interval completes.
     */
    private void pollUpdateProgress() {

        AppLog.v(logTag, "onPoll()");

        //Get state
        updatingDevices = updateManager.getUpdatingDevices();
        AppLog.d(logTag, "3 - mListOfUpdatingDevices.size(): " + updatingDevices.size());
        // A diagnostic loop only: it logs each device with its recovery latch and changes no
        // state.
        for (int i = 0; i < updatingDevices.size(); i++) {
            boolean recovery = recoveryComplete != null && i < recoveryComplete.length ?
                                                            recoveryComplete[i] : false;
            try {
                UpdatingDevice updatingDevice = updatingDevices.get(i);
                if (updatingDevice != null) {
                    AppLog.w("temp4", "Update::ProgressThread check print - " + updatingDevice.getDeviceId() +
                                         ", type: " + updatingDevice.getType() + ", status: " + updatingDevice.getStatus() +
                                         ", download: " + updatingDevice.getDownloadPercentage() +
                                         ", recovery complete: " + recovery);
                }
            } catch (IndexOutOfBoundsException e) {
                AppLog.e(logTag,"IndexOutOfBoundsException on mListOfUpdatingDevices", e);
            }
        }

        // countCompletedDevices also re-syncs numberOfDevicesToUpdate, so the comparison uses this
        // poll's count. Example: three devices with one DEVICE_UNAVAILABLE, one COMPLETE and one
        // TIMEOUT give a count of 2 and found 2, so the final-state branch runs.
        int found = countCompletedDevices(updatingDevices);
        if (found == numberOfDevicesToUpdate) {
            AppLog.i("temp4", "Update ProgressThread - found: " + found +
                                 ", total: " + numberOfDevicesToUpdate);

            // Sends one analytics event per device each time this branch runs.
            sendUpdateAnalytics(updatingDevices);

            // In the example above, timeoutExists is true (two final or unavailable devices plus
            // one timeout equal the list size), and the device-not-found case wins over a failure
            // because timeouts are checked first.
            boolean timeoutExists = allDevicesTimedOut(updatingDevices);
            boolean failureExists = hasFailure(updatingDevices);
            AppLog.i("temp4", "Update ProgressThread - timeoutExists: " + timeoutExists +
                                 ", failureExists: " + failureExists);

            // found is 0 here only when no device counts toward the update, such as an empty list
            // or one where every device is DEVICE_UNAVAILABLE, because found equals
            // numberOfDevicesToUpdate in this branch.
            if (found == 0) {
                //Connect failed
                connectFailed = true;
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else if (timeoutExists) {
                //Device not found
                deviceNotFound = true;
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else if (failureExists) {
                //Update failure
                updateFailed = true;
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else {
                // Success leaves polling running; processUpdateState stops it when it handles this
                // flag.
                allDevicesUpdated = true;
            }

            processUpdateState();

        } else {
            // Flags a connect failure when every listed device reports
            // UPDATE_FAILED_TO_INITIALIZE; polling keeps running in this branch.
            boolean couldNotGetInfoForAnyDevice = true;
            for (int i = 0; i < updatingDevices.size(); i++) {
                if (updatingDevices.get(i).getStatus() != UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE) {
                    couldNotGetInfoForAnyDevice = false;
                }
            }
            try {
                if (!connectFailed && couldNotGetInfoForAnyDevice) {
                    connectFailed = true;
                }
            } catch (IndexOutOfBoundsException e) {
                AppLog.e(logTag,"IndexOutOfBoundsException", e);
            }
            // Called even when no flag changed, so the list is refreshed on every poll.
            processUpdateState();
        }
    }

    /**
     * This method displays a dialog that allows the user to try pairing with the devices again or to cancel.
     */
    private void showPairingFailedDialog() {
        if (!controller.isInitialized()) {
            popToModule();
            return;
        }
        if (attachedContext == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
        // Back and outside touches cannot cancel it; the Cancel button calls dialog.cancel(),
        // which fires the cancel listener and so finishCurrentFragment.
        builder.setCancelable(false);
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishCurrentFragment();
                    }
                });
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Unable_To_Pair_For_Update);
        builder.setMessage(R.string.Unable_To_Pair_For_Update_Verbose);

        //Cancel
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //Try Again
        builder.setNegativeButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A retry runs the whole start sequence again, including the permission check,
                // surround disband and pairing.
                startUpdate();
            }
        });
        // Stored before showing so that saveDialogs and onDestroy can reach it even if it never
        // became visible.
        pairingFailedDialog = builder.create();

        Activity activity = getActivity();
        // Not shown after the update has finished or while the activity is finishing.
        if (!finishedUpdate && !activity.isFinishing()) {
            try {
                pairingFailedDialog.show();
            } catch (Exception e) {
                AppLog.e(logTag, "An issue occurred with the exit dialog!", e);
                popToModule();
            }
        }
    }

    /**
     * Method called to start update
     */
    final void startUpdate() {
        // The flags and count are cleared before any early return, so a retry starts from a clean
        // state.
        allDevicesUpdated = false;
        connectFailed = false;
        deviceNotFound = false;
        updateFailed = false;
        numberOfDevicesToUpdate = 0;

        // When permissions are missing the update does not start; onRequestPermissionsResult
        // forwards the results to the same helper.
        if (!getPermissionRequester().checkPermissions(R.string.Runtime_Permission_Update_Requirement)) {
            return;
        }

        // An existing surround setup is disbanded first, and surroundDeleteReceiver calls this
        // method again when that finishes.
        if (!startRearDelete()) {
            return;
        }

        // If pairing fails, the pairing-failed dialog offers Try Again, which comes back here.
        if (updateManager.pairForUpdate()) {
            updatingDevices = updateManager.getUpdatingDevices();
            int numberOfUpdatingDevices = updatingDevices.size();
            AppLog.d(logTag, "numberOfUpdatingDevices: " + numberOfUpdatingDevices);
            // Reports an update-start event to the controller, carrying the number of paired
            // devices.
            controller.setStringIntValue("CapricaUpdateStart",
                                            "com.example.app",
                                            "6.3.0.0029 (Play Store)",
                                            numberOfUpdatingDevices);

            // Both arrays are sized from the list as it is now; later polls guard each index
            // because the list may change length.
            recoveryComplete = new boolean[numberOfUpdatingDevices];
            updateStates = new int[numberOfUpdatingDevices];
            for(int i = 0; i < updateStates.length; i++) {
                UpdatingDevice updatingDevice = updatingDevices.get(i);
                // Example: a device with both a software and an MCU update gets 3, one with a
                // software update only gets 1, and one without a software update gets 2.
                if (updateManager.hasSoftwareUpdate(updatingDevice)) {
                    if (updateManager.hasMcuUpdate(updatingDevice)) {
                        updateStates[i] = 3;
                    } else {
                        updateStates[i] = 1;
                    }
                } else {
                    updateStates[i] = 2;
                }
            }
            // Devices reported as DEVICE_UNAVAILABLE are left out; four devices with one
            // unavailable give 3.
            numberOfDevicesToUpdate = 0;
            for (int i = 0; i < updatingDevices.size(); i++) {
                if (updatingDevices.get(i).getStatus() != UpdateStatus2.DEVICE_UNAVAILABLE) {
                    numberOfDevicesToUpdate++;
                }
            }
            AppLog.i(logTag, "Number of Devices to Update: " + numberOfDevicesToUpdate);
            refreshList();

            // Any earlier thread is stopped first, so a retry never leaves two pollers feeding the
            // handler.
            if (pollingThread != null) {
                pollingThread.stopPolling();
                pollingThread = null;
            }

            // The handler is created once and reused across retries.
            if (pollingHandler == null) {
                pollingHandler = new PollingHandler(this);
            }
            if (pollingThread == null) {
                // Passes the handler, 1000L as the polling interval value, and a thread name.
                pollingThread = new PollingThread(pollingHandler, 1000L,
                        "UpdatePlayFiDeviceSoftwareFragment PollingThread");
                pollingThread.start();
            }
        } else {
            showPairingFailedDialog();
        }
    }

    /**
     * Restore dialogs after fragment attach
     */
    private void restoreDialogs() {
        // Each key is read into a flag, and at most one dialog is shown again: the first true flag
        // in the if/else chain below.
        boolean updateFailed = savedDialogState.getBoolean(EXIT_UPDATE_DIALOG_STATE_KEY, false);
        boolean deviceNotFound = savedDialogState.getBoolean(PAIRING_FAILURE_DIALOG_STATE_KEY, false);
        boolean deleteSurroundState = savedDialogState.getBoolean(UPDATE_TIMEOUT_DIALOG_STATE_KEY, false);
        boolean createSurroundState = savedDialogState.getBoolean(UPDATE_FAILURE_DIALOG_STATE_KEY, false);
        boolean deleteSurround = savedDialogState.getBoolean(DELETE_SURROUND_DIALOG_STATE_KEY, false);
        boolean createSurround = savedDialogState.getBoolean(CREATE_SURROUND_DIALOG_STATE_KEY, false);

        // The permission helper's state comes from the same Bundle, so it must be restored before
        // the Bundle is cleared.
        permissionRequester.restoreState(savedDialogState);
        // Cleared and nulled so that onAttach restores only once for each save.
        savedDialogState.clear();
        savedDialogState = null;

        if (updateFailed) {
            showConnectFailedDialog();
        } else if (deviceNotFound) {
            showPairingFailedDialog();
        } else if (deleteSurroundState) {
            showDeviceNotFoundDialog();
        } else if (createSurroundState) {
            showUpdateFailedDialog();
        } else if (deleteSurround) {
            showDisbandingSurroundDialog();
        } else if (createSurround) {
            showCreatingSurroundDialog();
        }
    }

    /**
     * Save dialogs before fragment detach
     */
    private void saveDialogs() {
        // A fresh Bundle on each detach; onAttach treats a non-null Bundle as a pending restore.
        savedDialogState = new Bundle();

        // The showing state is recorded before the dialog is dismissed, because a dialog built on
        // the old context is not kept across the detach; nulling the field makes a later show
        // build a new dialog on the new context.
        if (connectFailedDialog != null) {
            savedDialogState.putBoolean(EXIT_UPDATE_DIALOG_STATE_KEY,
                                        connectFailedDialog.isShowing());
            connectFailedDialog.dismiss();
            connectFailedDialog = null;
        }

        if (pairingFailedDialog != null) {
            savedDialogState.putBoolean(PAIRING_FAILURE_DIALOG_STATE_KEY,
                                        pairingFailedDialog.isShowing());
            pairingFailedDialog.dismiss();
            pairingFailedDialog = null;
        }

        if (deviceNotFoundDialog != null) {
            savedDialogState.putBoolean(UPDATE_TIMEOUT_DIALOG_STATE_KEY,
                                        deviceNotFoundDialog.isShowing());
            deviceNotFoundDialog.dismiss();
            deviceNotFoundDialog = null;
        }

        if (updateFailedDialog != null) {
            savedDialogState.putBoolean(UPDATE_FAILURE_DIALOG_STATE_KEY,
                                        updateFailedDialog.isShowing());
            updateFailedDialog.dismiss();
            updateFailedDialog = null;
        }

        if (disbandingDialog != null) {
            savedDialogState.putBoolean(DELETE_SURROUND_DIALOG_STATE_KEY,
                                        disbandingDialog.isShowing());
            disbandingDialog.dismiss();
            disbandingDialog = null;
        }

        if (creatingDialog != null) {
            savedDialogState.putBoolean(CREATE_SURROUND_DIALOG_STATE_KEY,
                                        creatingDialog.isShowing());
            creatingDialog.dismiss();
            creatingDialog = null;
        }

        // Saved into the same Bundle that restoreDialogs later passes to restoreState.
        permissionRequester.saveState(savedDialogState);
    }

    /**
     * This method displays a dialog that allows the user to exit or to attempt to connect again to
     * complete the update.
     */
    private void showConnectFailedDialog() {
        if (!controller.isInitialized()) {
            popToModule();
            return;
        }
        if (attachedContext == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
        // Only the Cancel button cancels it, and its cancel() call runs the listener that closes
        // the fragment.
        builder.setCancelable(false);
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishCurrentFragment();
                    }
                });
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Unable_To_Connect_For_Update);
        builder.setMessage(R.string.Unable_To_Connect_For_Update_Verbose);

        //Cancel
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //Try Again
        builder.setNegativeButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Try Again restarts the full sequence, including pairing, and resets the failure
                // flags first.
                startUpdate();
            }
        });
        connectFailedDialog = builder.create();

        Activity activity = getActivity();
        // Same guard as the other error dialogs: nothing is shown after completion or while the
        // activity is finishing.
        if (!finishedUpdate && !activity.isFinishing()) {
            try {
                connectFailedDialog.show();
            } catch (Exception e) {
                AppLog.e(logTag, "An issue occurred with the exit dialog!", e);
                popToModule();
            }
        }
    }

    /**
     * Inflate and show an un-cancellable indeterminate progress dialog for surround setup
     */
    private void showCreatingSurroundDialog() {
        // Kept in the field so that dismissCreatingDialog, saveDialogs and onDestroy can close it.
        creatingDialog = showProgressDialog(R.string.Creating_Surround_Setup);
    }

    /**
     * Inflate and show an un-cancellable indeterminate progress dialog for surround deletion
     */
    private void showDisbandingSurroundDialog() {
        // Kept in the field so that dismissDisbandingDialog, saveDialogs and onDestroy can close
        // it.
        disbandingDialog = showProgressDialog(R.string.Disbanding_Surround_Setup);
    }

    /**
     * This method displays a dialog that allows the user to try the update again, go to the update FAQ, or exit.
     */
    final void showUpdateFailedDialog() {
        if (!controller.isInitialized()) {
            popToModule();
            return;
        }
        if (attachedContext == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
        // It cannot be cancelled by back or outside touch; each of the three buttons ends in
        // startUpdate or finishCurrentFragment.
        builder.setCancelable(false);
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishCurrentFragment();
                    }
                });
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Update_Failed);
        builder.setMessage(R.string.Update_Failed_Verbose);

        //Try Again
        builder.setPositiveButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate();
            }
        });

        //Update FAQ
        builder.setNeutralButton(R.string.FAQ, new DialogInterface.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The FAQ button, like Cancel, calls finishCurrentFragment.
                        finishCurrentFragment();
                    }
                });

        //Cancel
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishCurrentFragment();
            }
        });
        updateFailedDialog = builder.create();

        Activity activity = getActivity();
        if (!finishedUpdate && !activity.isFinishing()) {
            try {
                updateFailedDialog.show();
            } catch (Exception e) {
                AppLog.e(logTag, "An issue occurred with the exit dialog!", e);
                popToModule();
            }
        }
    }

    /**
     * Method used to exit this fragment and return to the Module fragment.
     */
    final void popToModule() {

        // First intent: pop back to the entry tagged ModuleFragment.
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");

        // Second intent: a reload request whose boolean extra is false.
        Intent reloadIntent = new Intent();
        reloadIntent.setAction("com.solrovia.playfi.speaker.add_zone_module_intent_action");
        reloadIntent.putExtra("com.solrovia.playfi.speaker.add_zone_module_if_remote_exists_intent_extra", false);

        // Both intents are sent only while the fragment is attached, because onDetach nulls
        // broadcastManager.
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(popIntent);
            broadcastManager.sendBroadcast(reloadIntent);
        }
    }

    /**
     * Inflate and show an un-cancellable indeterminate progress dialog
     *
     * @param message - Message to display in the progress dialog
     * @return The created Dialog
     */
    private AlertDialog showProgressDialog(int message) {
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // callers must be attached.
        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root because the dialog supplies the parent once setView is called.
        View dialoglayout = inflater.inflate(R.layout.progress_dialog, null);
        TextView messageTextView = (TextView) dialoglayout.findViewById(R.id.message);
        messageTextView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);
        AlertDialog dialog = builder.create();
        // Non-cancelable, so only code can close it through the returned instance.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Refresh the content of the list view.
     */
    public void refreshList() {
        // Rebuilds every item from updatingDevices and the per-device arrays on each call.
        setListItems(getDummyItems());
    }

    /**
     * This method displays a dialog that allows the user to exit or to scan for device again to complete the update.
     */
    final void showDeviceNotFoundDialog() {
        if (!controller.isInitialized()) {
            popToModule();
            return;
        }
        if (attachedContext == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
        // The Cancel button goes through dialog.cancel() and the cancel listener; Search Again
        // restarts the update.
        builder.setCancelable(false);
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishCurrentFragment();
                    }
                });
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Device_Not_Found);
        builder.setMessage(R.string.Updated_Device_Not_Found);

        //Cancel
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //Search Again
        builder.setNegativeButton(R.string.Search_Again, new DialogInterface.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate();
            }
        });
        deviceNotFoundDialog = builder.create();

        Activity activity = getActivity();
        if (!finishedUpdate && !activity.isFinishing()) {
            try {
                deviceNotFoundDialog.show();
            } catch (Exception e) {
                AppLog.e(logTag, "An issue occurred with the exit dialog!", e);
                popToModule();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        AppLog.v(getLogTag(), "onDetach()");
        super.onDetach();
        // The context and broadcast manager are dropped before saveDialogs, which only needs the
        // dialog fields and the permission helper.
        attachedContext = null;
        broadcastManager = null;
        saveDialogs();
    }

    /**
     * Builds the list of updating devices with their current update status.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Empty before the first pairing or while the fragment has no activity.
        ArrayList<ListItem> list = new ArrayList<>();
        if (updatingDevices != null && getActivity() != null) {
            for (int i = 0; i < updatingDevices.size(); i++) {
                UpdatingDevice updatingDevice = updatingDevices.get(i);
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setText((CharSequence) updatingDevice.getName());
                // Items are disabled; onListItemClick does nothing.
                item.setEnabled(false);

                boolean recovery = recoveryComplete != null && i < recoveryComplete.length ?
                        recoveryComplete[i] : false;

                // Example: a device of type 3 shows the arguments (1, 3) before recovery and (2,
                // 3) once the RECOVERY_CREATED latch is set; an index outside the array gives type
                // 0.
                int type = updateStates != null && i < updateStates.length ? updateStates[i] :0;
                int numberOfTypes = 1;
                if (recovery) {
                    numberOfTypes++;
                }

                String backupLogicInfo = getString(R.string.Update_Number_of_Total,
                        new Object[]{numberOfTypes,type});

                UpdateStatus2 updateStatus2 = updatingDevice.getStatus();
                switch (updateStatus2) {
                    case NOT_UPDATING:
                    case IN_PROGRESS:
                    case PLEASE_WAIT:
                        item.setSubtext(getString(R.string.Please_Wait));
                        break;
                    case UPDATE_FAILED_TO_INITIALIZE:
                        item.setSubtext(getString(R.string.Pairing_Failed));
                        break;
                    case DEVICE_UNAVAILABLE:
                        item.setSubtext(getString(R.string.In_Use));
                        break;
                    case CONNECTING_DEVICE_FOR_UPDATE:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Connecting));
                        break;
                    case PLEASE_WAIT_FOR_FINAL:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Connecting));
                        break;
                    case DOWNLOADING:
                        int downLoadPercentage = updatingDevice.getDownloadPercentage();
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Downloading)
                                + " " + downLoadPercentage + "%");
                        break;
                    case INSTALLING:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Installing));
                        break;
                    case REBOOTING:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Rebooting_please_wait));
                        break;
                    case COMPLETE:
                        item.setSubtext(getString(R.string.Update_Complete));
                        break;
                    case FAILURE:
                        item.setSubtext(getString(R.string.Update_Failed));
                        break;
                    // TIMEOUT only logs, so that item keeps no subtext.
                    case TIMEOUT:
                        AppLog.e(logTag, "Received Timeout!! Device: " + updatingDevice.getDeviceId() +
                                                 ", Status: " + updatingDevice.getStatus() +
                                                 ", Download Percentage: " +
                                                 updatingDevice.getDownloadPercentage()
                        );
                        break;
                    case CREATING_RECOVERY:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Downloading));
                        break;
                    case RECOVERY_CREATED:
                        item.setSubtext(backupLogicInfo + " " + getString(R.string.Connecting));
                        break;
                    case MCU_UPDATE:
                        // Type 1 shows a plain Installing text; any other type fills both
                        // arguments with the type, for example (3, 3).
                        if (type == 1) {
                            item.setSubtext(getString(R.string.Installing));
                        } else {
                            item.setSubtext(getString(R.string.Update_Number_of_Total,
                                    new Object[]{type, type}) + " " + getString(R.string.Installing));
                        }
                        break;
                }
                list.add(item);
            }
        }
        return list;
    }

    /**
     * This method returns the title associated with this fragment.
     */
    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Updating_PlayFi_Software);
    }


    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {

    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        AppLog.v(getLogTag(), "onDestroy()");
        super.onDestroy();

        // Both services are stopped whether or not they were started.
        Context context = requireContext();
        context.stopService(new Intent(context, RearDeleteNotificationService.class));
        context.stopService(new Intent(context, RearSetupNotificationService.class));
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // Both receivers are unregistered even if only one, or neither, was registered.
        broadcaster.unregisterReceiver(surroundSetupReceiver);
        broadcaster.unregisterReceiver(surroundDeleteReceiver);

        // Clearing the handler's queue keeps an already posted message from reaching
        // pollUpdateProgress after teardown.
        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
            pollingHandler.removeCallbacksAndMessages(null);
        }

        if (connectFailedDialog != null) {
            connectFailedDialog.dismiss();
            connectFailedDialog = null;
        }

        if (pairingFailedDialog != null) {
            pairingFailedDialog.dismiss();
            pairingFailedDialog = null;
        }

        if (deviceNotFoundDialog != null) {
            deviceNotFoundDialog.dismiss();
            deviceNotFoundDialog = null;
        }

        if (updateFailedDialog != null) {
            updateFailedDialog.dismiss();
            updateFailedDialog = null;
        }

        dismissCreatingDialog();
        dismissDisbandingDialog();

        // UpdateManager and SurroundSoundManager are singletons that outlive this fragment, so
        // they are reset here.
        updateManager.reset();
        SurroundSoundManager.getInstance().clear();
    }

    /**
     * This method checks that all devices have either had a timeout in the download process or done/failed/in use.
     *
     * @return True if all are timed out
     */
    private boolean allDevicesTimedOut(List<UpdatingDevice> updatingDevices) {
        boolean allTimeout = false;
        int numberOfTimeoutDevices = 0;
        int numberOfCompletedInuseOrFailed = 0;
        //Classify the mode of active devices
        for (int i = 0; i < updatingDevices.size(); i++) {
            UpdatingDevice updatingDevice = updatingDevices.get(i);
            if (updatingDevice.getStatus() == UpdateStatus2.COMPLETE
                || updatingDevice.getStatus() == UpdateStatus2.FAILURE
                || updatingDevice.getStatus() == UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE
                || updatingDevice.getStatus() == UpdateStatus2.DEVICE_UNAVAILABLE) {
                numberOfCompletedInuseOrFailed++;
            } else if (updatingDevice.getStatus() == UpdateStatus2.TIMEOUT) {
                numberOfTimeoutDevices++;
            }
        }

        // Needs at least one timeout, with every other device in a final or unavailable state.
        // Example: one TIMEOUT and one IN_PROGRESS give 1 != 2, so the result is false.
        if (numberOfTimeoutDevices != 0) {
            if (numberOfCompletedInuseOrFailed + numberOfTimeoutDevices == updatingDevices.size()) {
                AppLog.w(logTag, "allIncompleteDevicesTimedOut -- numberOfCompletedInuseOrFailed: "
                                      + numberOfCompletedInuseOrFailed +
                                      ", numberOfTimeoutDevices: " + numberOfTimeoutDevices +
                                      ", total: " + updatingDevices.size() );
                allTimeout = true;
            }
        }
        return allTimeout;
    }

    /**
     * Counts the devices in COMPLETE, FAILURE, UPDATE_FAILED_TO_INITIALIZE or TIMEOUT. It also
     * counts the devices not in DEVICE_UNAVAILABLE and, if that count differs, overwrites
     * numberOfDevicesToUpdate; pollUpdateProgress relies on that side effect for its comparison.
     */
    private int countCompletedDevices(List<UpdatingDevice> updatingDevices) {
        //Count the devices that reached a final state
        int numberComplete = 0;
        int numberInUse = 0;
        for (int i = 0; i < updatingDevices.size(); i++) {
            if (updatingDevices.get(i).getStatus() == UpdateStatus2.COMPLETE) {
                numberComplete++;
                // Each COMPLETE device removes this app setting, so the removal repeats on every
                // poll in which a device is complete.
                AppSettings.remove(
                        "com.solrovia.playfi.app_opened_since_caprica_update_key");
            } else if (updatingDevices.get(i).getStatus() == UpdateStatus2.FAILURE
                       || updatingDevices.get(i).getStatus() == UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE
                       || updatingDevices.get(i).getStatus() == UpdateStatus2.TIMEOUT) {
                numberComplete++;
            }

            if (updatingDevices.get(i).getStatus() != UpdateStatus2.DEVICE_UNAVAILABLE) {
                numberInUse++;
            }
        }

        if (numberInUse != numberOfDevicesToUpdate) {
            AppLog.w(logTag, "Number of Devices to Update was not the same!!! New: " + numberInUse + " != Old: " + numberOfDevicesToUpdate);
            numberOfDevicesToUpdate = numberInUse;
        }

        return numberComplete;
    }

    /**
     * True at the first FAILURE or UPDATE_FAILED_TO_INITIALIZE; TIMEOUT does not count, and an
     * empty list gives false.
     */
    private boolean hasFailure(List<UpdatingDevice> updatingDevices) {
        boolean found = false;
        for (int i = 0; i < updatingDevices.size(); i++) {
            if (updatingDevices.get(i).getStatus() == UpdateStatus2.FAILURE
                || updatingDevices.get(i).getStatus() == UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * For each device, reports a status event to the controller with its id, an "old - new"
     * version text built from UpdateManager, and an error code.
     */
    private void sendUpdateAnalytics(List<UpdatingDevice> updatingDevices) {

        for (int i = 0; i < updatingDevices.size(); i++) {
            UpdatingDevice updatingDevice = updatingDevices.get(i);

            UpdateStatus2 updateStatus2 = updatingDevice.getStatus();
            String deviceId = updatingDevice.getDeviceId();
            String oldVersion = updateManager.getVersionName(updatingDevice.getVersion());
            String updatedVersion = updateManager.getNewVersionName();
            String capricaUpdateOldToNew = oldVersion + " - " + updatedVersion;

            // Analytics error code by status ordinal
            int errorStatus = -1;
            // Maps enum ordinals 1, 9, 10 and 12 to codes 2, 0, 1 and 3, and any other ordinal to
            // -1; the codes depend on the declaration order of UpdateStatus2, so reordering its
            // constants changes them.
            switch (updateStatus2.ordinal()) {
                case 1:
                    errorStatus = 2;
                    break;
                case 9:
                    errorStatus = 0;
                    break;
                case 10:
                    errorStatus = 1;
                    break;
                case 12:
                    errorStatus = 3;
                    break;
            }

            AppLog.d(logTag,
                        "sendAnalyticsForCapricaUpdateStatus" +
                            " - deviceId: " + deviceId +
                            ", capricaUpdateOldToNew: " + capricaUpdateOldToNew +
                            ", errorStatus: " + errorStatus);
            controller.setStringIntValue("CapricaUpdateStatus",
                                            deviceId,
                                            capricaUpdateOldToNew,
                                            errorStatus);
        }
    }

    // Define log tag
    private static final String TAG = "UpdatePlayFiDeviceSoftwareFragment";

    // Bundle keys
    private static final String EXIT_UPDATE_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.exit_update_dialog";
    /**
     * saveDialogs writes these keys and restoreDialogs reads them, so each key must be spelled the
     * same in both methods.
     */
    private static final String PAIRING_FAILURE_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.pairing_failure_dialog";
    private static final String UPDATE_FAILURE_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.update_failure_dialog";
    private static final String UPDATE_TIMEOUT_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.update_timeout_dialog";
    private static final String DELETE_SURROUND_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.delete_surround_dialog";
    private static final String CREATE_SURROUND_DIALOG_STATE_KEY = "com.solrovia.playfi.speaker.ui.update.create_surround_dialog";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.v(getLogTag(), "onCreate()");
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes, which lets
        // savedDialogState and the polling state survive from onDetach to the next onAttach.
        setRetainInstance(true);

        // Initialize variables
        controller = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        // Covers the WRITE_EXTERNAL_STORAGE permission; startUpdate refuses to pair until
        // checkPermissions passes.
        permissionRequester = new RuntimePermissionsHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new DeviceOrderComparator(this), true,
                "com.solrovia.playfi.update.UpdatePlayFiDeviceSoftwareFragment");
        // All state flags start false, so the first poll can raise any outcome.
        dialogPending = false;
        allDevicesUpdated = false;
        connectFailed = false;
        deviceNotFound = false;
        updateFailed = false;
        mandatoryUpdate = updateManager.getUpdateStatus((PlayFiDevice2) null) == UpdateStatus.MANDATORY_UPDATE;
        // Lets onViewCreated start the update only for the first view of this retained instance.
        needsStart = true;
    }

    /** {@inheritDoc} */
    @Override
    protected int getThemeResource() {
        return R.style.Theme_Brandable_Fragment;
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutResource() {
        return R.layout.generic_loading_list_with_header_text;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean hasHeaderText() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        AppLog.v(getLogTag(), "onAttach()");
        super.onAttach(context);
        attachedContext = context;
        // Rebuilt on every attach because onDetach nulls it.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(attachedContext);

        // Non-null only after a detach has saved dialog state, so the first attach restores
        // nothing.
        if (savedDialogState != null) {
            restoreDialogs();
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A retained instance gets a new view after a configuration change; without this check
        // each new view would start the update again.
        if (needsStart) {
            needsStart = false;
            startUpdate();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected View onCreateHeaderView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        View headerView = super.onCreateHeaderView(context, viewGroup, savedInstanceState);
        TextView headerTextView = (TextView)headerView.findViewById(R.id.text1);

        // The header joins three message strings: the first two separated by a space, the third
        // after a blank line.
        String headerText = getString(R.string.Update_Message_1) + " ";
        headerText += getString(R.string.Update_Message_2);
        headerText += "\n\n";
        headerText += getString(R.string.Update_Message_3);
        headerTextView.setText(headerText);
        return headerView;
    }
}
