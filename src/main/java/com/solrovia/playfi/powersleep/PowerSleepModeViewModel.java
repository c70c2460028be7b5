/*
 * Powers a PlayFi device on or into standby in the background and reports the outcome as a
 * broadcast. startPowerSleepMode records the device and task in static fields. The task asks the
 * controller to change standby, then polls availability once a second for up to ten seconds until
 * it matches the requested state. On finish or cancel the task clears both static fields, and b()
 * cancels any running task, so isTaskRunning and getActiveDevice describe one operation shared by
 * all instances.
 */
package com.solrovia.playfi.powersleep;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Class responsible for powering on/off a play-fi device in the background.
 */
public class PowerSleepModeViewModel extends androidx.lifecycle.AndroidViewModel {

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so every instance of this view model reads and clears the same task and device; one
     * instance's b() cancels a task started by another.
     */
    private static PowerSleepModeTask activePowerSleepTask;
    private static PlayFiDevice2 activeDevice;

    /**
     * Constructor
     * @param application     Android application object
     */
    public PowerSleepModeViewModel(Application application) {
        super (application);
        // Obtained once from the application and handed to each task, which posts its completion
        // intent through it.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application);
    }

    /**
     * Called when the view model is cleared.  Cleans up any pending tasks.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (activePowerSleepTask != null) {
            // The loop in doInBackground checks isCancelled() after each sleep, so cancelling ends
            // polling within about one second.
            activePowerSleepTask.cancel(true);
            activePowerSleepTask = null;
        }

        activeDevice = null;
    }

    /**
     * Returns the currently active device being powered on/off, or null if no task is active.
     * @return The currently active device, or null of no task is active.
     */
    public PlayFiDevice2 getActiveDevice() {
        return activeDevice;
    }

    /**
     * Returns if a background task is running.
     * @return   True if a task is active, false otherwise.
     */
    public boolean isTaskRunning() {
        return activePowerSleepTask != null;
    }

    /**
     * Starts the PowerSleepModeTask to power on/off a device.
     * @param device     The device to perform power on/off
     * @param power     True if the device should power on, false if it should be powered off (standby).
     */
    public void startPowerSleepMode(PlayFiDevice2 device, boolean power) {
        // Overwrites both static references without checking for an earlier task, so the most
        // recent call is what getActiveDevice and isTaskRunning report.
        activeDevice = device;
        activePowerSleepTask = new PowerSleepModeTask(broadcastManager, device, power);
        activePowerSleepTask.execute();
    }

    /**
     * Task that will turn on/off a device.  This should only be executed by {@link #startPowerSleepMode(PlayFiDevice2, boolean)}
     */
    private static class PowerSleepModeTask extends BackgroundTask<Void, Void, Boolean> {

        private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
        private final PlayFiDevice2 device;
        private final boolean turnOn;

        /**
         * Task constructor
         * @param broadcastManager   Object used to send completion broadcasts to the UI
         * @param device                   The device that will be powered on/off
         * @param turnOn                   The desired power state.  True indicates the device should be turned on,
         *                                          false indicates it should be powered off (standby).
         */
        private PowerSleepModeTask(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, PlayFiDevice2 device, boolean turnOn) {
            this.broadcastManager = broadcastManager;
            this.device = device;
            this.turnOn = turnOn;
        }

        /**
         * Attempts to turn on/off a device.  Once the device is powered on/off there is a check to determine if
         * the power state has changed.  This will return false if the intended operation does not complete within
         * a certain time limit.
         *  @param params (None)
         * @return True if successful, false otherwise
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;

            PlayFiController controller = PlayFiController.getInstance();
            try {
                // A DeviceException leaves success false, which skips polling and reports failure
                // right away.
                success = controller.setDeviceStandby(device, !turnOn);
            } catch (PlayFiDevice2.DeviceException e) {
                // Do nothing
            }

            // Power state change was successful
            if (success) {
                // With these values the loop waits at most 10 × 1000 ms, about ten seconds, before
                // giving up.
                final int SLEEP_DURATION = 1000;
                final int MAX_NUM_PING_ATTEMPTS = 10;

                // Attempt to detect the power state change for a few seconds
                success = false;
                for (int i = 0; i < MAX_NUM_PING_ATTEMPTS; i++) {
                    SystemClock.sleep(SLEEP_DURATION);

                    // Stop polling once the task has been cancelled
                    boolean taskIsCancelled = isCancelled();
                    if (taskIsCancelled) {
                        AppLog.log("PowerSleepModeViewModel", "PowerSleepModeAsyncTask isCancelled()");
                        break;
                    }

                    // Starting from the opposite of turnOn means a DeviceException counts as not
                    // yet changed, so the loop keeps polling instead of succeeding by accident.
                    boolean isOnline = !turnOn;

                    try {
                        isOnline = controller.isDeviceAvailable(device);
                    } catch (PlayFiDevice2.DeviceException e) {
                        // Do nothing
                    }

                    // Object was able to detect it's power state changed
                    if (isOnline == turnOn) {
                        success = true;
                        break;
                    }
                }
            }

            return success;
        }

        /**
         * Called when on/off operation completes.  A broadcast is posted to the UI when the task completes.
         * @param success Boolean indicating if the task completed successfully.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            AppLog.log("PowerSleepModeViewModel", "PowerSleepModeAsyncTask onPostExecute()");
            super.onPostExecute(success);

            Intent powerModeCompleteBroadcastIntent = new Intent();
            powerModeCompleteBroadcastIntent.setAction("com.solrovia.playfi.settings.model.power_sleep_mode_complete");
            // Receivers get both whether the change worked and which direction was attempted,
            // since the same action is used for on and off.
            powerModeCompleteBroadcastIntent.putExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", success.booleanValue());
            powerModeCompleteBroadcastIntent.putExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", turnOn);
            broadcastManager.sendBroadcast(powerModeCompleteBroadcastIntent);

            // Clearing the static fields here is what makes isTaskRunning false again after
            // completion.
            activePowerSleepTask = null;
            activeDevice = null;
        }

        /**
         * Called when the task is explicitly canceled and does not complete.  This logs some debug messages.
         */
        @Override
        protected void onCancelledNoResult() {
            AppLog.log("PowerSleepModeViewModel", "PowerSleepModeAsyncTask onCancelled()");
            super.onCancelledNoResult();

            // A cancelled task clears the same fields, so no stale device is reported after b() or
            // any other cancel.
            activePowerSleepTask = null;
            activeDevice = null;
        }
    }
}
