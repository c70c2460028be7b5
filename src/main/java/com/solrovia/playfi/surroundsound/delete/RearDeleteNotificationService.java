package com.solrovia.playfi.surroundsound.delete;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.AbsRearNotificationService;
import com.solrovia.playfi.surroundsound.SurroundSoundManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that handles Background Rear Channel Delete
 */

public class RearDeleteNotificationService extends AbsRearNotificationService implements PairingEventListener {
    /**
     * Lines below run in Rear Delete order: pending setups are processed one at a time by pairing
     * to the rear channel zone, requesting the delete, then waiting for a result or the timeout.
     */
    private static final String TAG = "RearDeleteNotificationService";

    private PairingCounterTask mPairingTask;
    private SurroundSoundManager mSoundManager;
    private List<HomeTheaterConfig> mPendingSetups;
    HomeTheaterConfig mCurrentSetup;
    private final PlayFiController mController = PlayFiController.getInstance();
    private final UpdateManager mUpdateManager = UpdateManager.getInstance();

    /**
     * Bound to the main looper, so the timeout and next-step runnables run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new NotificationTimeoutRunnable(this);

    @Override
    protected int getTitleResId() {
        return R.string.Disbanding_Surround_Setup;
    }

    private void dismissProgress() {
        if (mPairingTask != null) {
            mPairingTask.cancel(true);
            mPairingTask = null;
        }
    }

    /**
     * Notifications stop only once no zone is paired at all, so other zones keep receiving them.
     */
    private void stopRearChannelZone() {
        //Stop the call to receive rear channel notifications if we have one
        if (mController.isZonePaired(Zone.REAR_CHANNEL_ZONE)) {
            mController.unpairZone(Zone.REAR_CHANNEL_ZONE);
            if (mController.getPairedZoneCount() == 0) {
                mController.stopNotifications();
            }
        }
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pairing and notifications before the pending timeout is removed, so nothing
        // continues after the service is gone.
        stopRearChannelZone();
        mHandler.removeCallbacks(mTimeoutRunnable);
        mController.removePairingListener(this);
        // Clear the current setup
        mCurrentSetup = null;
    }

    @Override
    protected void onForegroundReady() {
        // Collect list of all setups that require an update
        List<HomeTheaterConfig> allSetups = mController.getHomeTheaterConfigs();
        // With no setup needing an update the list stays empty, and processNextSetup goes straight
        // to the final step.
        mPendingSetups = new ArrayList<>();
        UpdateStatus action;
        for(HomeTheaterConfig setup : allSetups) {
            action = mUpdateManager.getUpdateAction(setup);
            if(action == UpdateStatus.UPDATE) {
                mPendingSetups.add(setup);
            }
        }

        // All pending setups are stored, start the pairing flow now
        mSoundManager = SurroundSoundManager.getInstance();
        // The listener is added before the first setup is processed, so early pairing events are
        // not missed.
        mController.addPairingListener(this);

        processNextSetup();
    }

    @Override
    public void onStateChanged(ControllerEvent event, String udn, Zone zone) {
        switch (zone) {
            case REAR_CHANNEL_ZONE:
                switch (event) {
                    case STATE_PAIRED:
                        AppLog.info(TAG, "Paired successfully, Setup [" + mCurrentSetup.getName() + "]");
                        // Stop Pairing Task and continue Rear Channel Zone Delete
                        dismissProgress();

                        AppLog.info(TAG, "Request RCN Delete, Setup [" + mCurrentSetup.getName() + "]");
                        mController.requestRearChannelDelete();
                        // Delete first, set timeout after the paired state
                        mHandler.postDelayed(mTimeoutRunnable, 150000);
                        break;
                    case STATE_UNPAIRED:
                    case COMMUNICATION_LOST:
                        AppLog.info(TAG, "Communication Lost [" + event + "], Setup [" + mCurrentSetup.getName() + "]");
                        // if any rear devices were restored, then finish the current setup
                        checkForRestoredRearDevices(mCurrentSetup);
                        break;
                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        AppLog.info(TAG, "RCN Delete Successful, Setup [" + mCurrentSetup.getName() + "]");
                        finishSetup(mCurrentSetup, true);
                        break;
                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        AppLog.info(TAG, "RCN Delete Failed, Setup [" + mCurrentSetup.getName() + "]");
                        finishSetup(mCurrentSetup, false);
                        break;
                    case TAKEN_OVER_MCU:
                        AppLog.info(TAG, "MCU Take Over [" + event + "], Setup [" + mCurrentSetup.getName() + "]");
                        // Report the source switch without ending the delete
                        AppLog.logException(new Throwable("Source switch during delete"));
                        break;
                    case TAKEN_OVER:
                        AppLog.error(TAG, "Taken Over [" + event + "], Setup [" + mCurrentSetup.getName() + "]");
                        throw new IllegalStateException("Master while being deleted can't be taken over");
                    case POWER_OFF:
                        AppLog.info(TAG, "Device Connection Lost [" + event + "], Setup [" + mCurrentSetup.getName() + "]");
                        skipCurrentSetup();
                        break;
                }
                break;
            default:
                switch (event) {
                    case NETWORK_HAS_CHANGED:
                    case FOUND_DEVICES:
                        // Only while a setup is active and the rear zone is not paired, so a
                        // paired delete is not cut short by device discovery.
                        if (mCurrentSetup != null && !mController.isZonePaired(Zone.REAR_CHANNEL_ZONE)) {
                            // if any rear devices were restored, then finish the current setup
                            checkForRestoredRearDevices(mCurrentSetup);
                        }
                        break;
                }
        }
    }

    /**
     * Checks that the setup is neither being edited nor being updated
     *
     * @param setup setup to be validated
     * @return true if the setup is valid
     */
    private boolean isSetupValid(HomeTheaterConfig setup) {
        boolean valid = true;

        // Make sure the setup is not being edited
        if (ApplicationSingleton.getInstance().isBeingEdited(setup)) {
            AppLog.info(TAG, "Setup [" + setup.getName() + "] is being edited");
            valid = false;
        }
        // Make sure the setup is not being updated
        else if (mController.isBeingUpdated(setup)) {
            AppLog.info(TAG, "Setup [" + setup.getName() + "] is being updated");
            valid = false;
        }

        return valid;
    }

    /**
     * Posts the next step after the given delay
     *
     * @param delay ms to wait before running the next step
     */
    private void scheduleNext(long delay) {
        mHandler.postDelayed(new NextSetupRunnable(this), delay);
    }

    private void startPairing(HomeTheaterConfig setup) {
        // Cancels any earlier task, so only one pairing task runs at a time.
        dismissProgress();
        // Pair counter task
        mPairingTask = new PairingCounterTask(setup);
        mPairingTask.execute();
    }

    /**
     * Process next pending setup, or finish when none are left
     */
    private void processNextSetup() {
        // The listener is removed here, so events arriving during the 12 s delay (12000 ms) are
        // ignored.
        if (mPendingSetups.isEmpty()) {
            AppLog.info(TAG, "Finished processing all pending setups");
            // Remove the current setup at this point
            mCurrentSetup = null;
            mController.removePairingListener(this);
            // Schedule the final step after a delay
            scheduleNext(1000 * 12);
        }
        else {
            // pop the next setup and initiate Pairing
            mCurrentSetup = mPendingSetups.remove(0);
            AppLog.info(TAG, "Process Rear Delete for ["+mCurrentSetup.getName()+"]");
            // Make sure the setup is valid for pairing
            if (isSetupValid(mCurrentSetup)) {
                startPairing(mCurrentSetup);
            } else {
                AppLog.info(TAG, "Ignore Setup [" + mCurrentSetup.getName() + "] as it is not valid for setup");
                // Each call pops one entry, so the recursion ends after at most as many calls as
                // there are pending setups.
                processNextSetup();
            }
        }
    }

    private void skipCurrentSetup() {
        stopRearChannelZone();
        mHandler.removeCallbacks(mTimeoutRunnable);
        processNextSetup();
    }

    // Task used for pairing
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        private HomeTheaterConfig setup;

        PairingCounterTask(HomeTheaterConfig setup) {
            this.setup = setup;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Wait up to 10 seconds while the command check still returns true
            int loopiterations = 0;
            // Worst case ten 1 s waits, then 1.5 s, then 25 polls of 1 s: about 36.5 s before
            // onPostExecute.
            while(!isCancelled() && loopiterations < 10
                    && (Boolean) mController.executeCommand(4000012, new Object[]{"de23hn2207d99r74hkp169a3fyz035h633t65o94", Zone.REAR_CHANNEL_ZONE})) {
                AppLog.info(TAG, "PairingCounterTask - Command Thread Counter [" + loopiterations + "]");
                SystemClock.sleep(1000);
                loopiterations++;
            }

            SystemClock.sleep(1500);

            try {
                mController.switchInputSource(setup, InputSource2.REAR_CHANNEL);
            } catch (PlayFiDevice2.DeviceException e) {
                // Ignored, the pairing state is polled below
            }

            // Poll for up to 25 seconds until paired
            final int maxCount = 25;
            int checkCount = 0;
            while (!isCancelled() && (checkCount < maxCount)) {
                AppLog.debug(TAG, "PairingCounterTask - Pair Counter [" + checkCount + "]");
                SystemClock.sleep(1000);
                if (mController.isZonePaired(Zone.REAR_CHANNEL_ZONE)) {
                    AppLog.info(TAG, "Paired to device [" + setup.getName() + "], Cancel PairingCounterTask");
                    // Sets isCancelled, which ends the poll loop on its next check.
                    cancel(true);
                }
                checkCount++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            AppLog.info(TAG, "Pairing failed [" + this + "] for [" + setup.getName() + "]");
            // Pairing failed, unregister notification
            stopRearChannelZone();
            dismissProgress();
            processNextSetup();
        }
    }

    /**
     * Used to finish an in progress setup
     *
     * @param setup  setup to remove from progress
     * @param delete remove the setup from the surround sound manager
     */
    final void finishSetup(HomeTheaterConfig setup, boolean delete) {
        stopRearChannelZone();
        mHandler.removeCallbacks(mTimeoutRunnable);
        // With delete false the setup stays in the surround sound manager, but the flow still
        // moves on to the next one.
        if (delete) {
            mSoundManager.removeSetup(setup);
        }
        processNextSetup();
    }

    private void checkForRestoredRearDevices(HomeTheaterConfig config) {
        List<String> activeDevices = new ArrayList<>();
        // Gathers the IDs of the Play-Fi devices seen now, so the restore check can match them
        // against the setup.
        for (PlayFiDevice2 device : mController.getDevicesBySource(InputSource2.PLAY_FI)) {
            activeDevices.add(device.getDeviceId());
        }

        if (RearRestoreChecker.isRestored(activeDevices, config)) {
            AppLog.info(TAG, "checkForRestoredRearDevices - Rear devices have been restored");
            finishSetup(config, true);
        }
    }
}
