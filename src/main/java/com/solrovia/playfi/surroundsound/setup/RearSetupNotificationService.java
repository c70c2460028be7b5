package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.surroundsound.AbsRearNotificationService;
import com.solrovia.playfi.surroundsound.SurroundSoundManager;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A {@link AbsRearNotificationService} which sets up the pending single & multiple rear home theater configurations
 * one by one. The class implements {@link PairingEventListener} to listen for the pairing and connection status of
 * the device being set up, and {@link DeviceListListener} to listen for changes to the home theater configurations.
 * </p>
 */
public class RearSetupNotificationService extends AbsRearNotificationService implements PairingEventListener, DeviceListListener {
    private final static String TAG = "RearSetupNotificationService";

    /**
     * Wait of 12 s after the service is ready before the first setup is processed.
     */
    private static final long INITIAL_DELAY = 12000L;

    /**
     * Minimum gap between two attempts of the same setup. A retry that comes up sooner is
     * postponed by the remainder, e.g. 500 ms after the last attempt gives a 1500 ms wait.
     */
    private static final long MIN_SCHEDULE_DELAY = 2000L;

    /**
     * Retries after the first failed device lookup, so a setup is looked up at most three times
     * before it is dropped.
     */
    private static final int MAX_RETRY_COUNT = 2;

    /**
     * After STATE_PAIRED the rear channel has 150 s to connect before the setup is given up.
     */
    private static final long RCN_CONNECTION_TIMEOUT = 150000L;

    /**
     * Upper bound on pairing commands sent one second apart, so this phase takes about 10 s at
     * most.
     */
    private static final int MAX_COMMAND_ATTEMPT_RETRIES = 10;

    /**
     * Upper bound on one-second polls for the rear channel zone to turn active, so this phase
     * takes about 25 s at most.
     */
    private static final int MAX_PAIRING_WAIT_RETRIES = 25;

    private static final int MSG_CHANNEL_PAIR = 4000012;

    private static final String MCU_RCN_PASSWORD = "YOUR_RCN_PAIRING_KEY";

    final PlayFiController controller = PlayFiController.getInstance();

    /**
     * Scheduling and the pairing timeout run on the main thread through this handler.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Remaining retries per setup id. An id is present only while a retry of that setup is queued.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * Elapsed-realtime stamp of the last failed lookup per setup id, compared against
     * MIN_SCHEDULE_DELAY.
     */
    private final Map<String, Long> lastAttemptTimes = new HashMap<>();

    /**
     * Setup which is currently being processed. The field is set to {@code null} once all setups are processed.
     */
    HomeTheaterConfig currentSetup;

    /**
     * Pending list of setups to be installed, each setup is processed one by one.
     */
    private List<HomeTheaterConfig> pendingSetups;

    /**
     * Currently executing {@link PairingCounterTask}, this task sends the RCN pairing command and selects
     * {@link InputSource2#REAR_CHANNEL} for the rear master. It cancels itself once paired.
     */
    private PairingCounterTask pairingTask;

    /**
     * This is the rear master device in the particular setup which is identified to be targeted for RCN pairing.
     */
    private PlayFiDevice2 rearMaster;

    /**
     * This is the left rear device in the particular setup which is identified to be targeted for RCN pairing.
     */
    private PlayFiDevice2 leftRearDevice;

    /**
     * This is the right rear device in the particular setup which is identified to be targeted for RCN pairing, this is
     * unused in single-rear setup.
     */
    private PlayFiDevice2 rightRearDevice;

    /**
     * Cleared whenever a pairing task starts.
     */
    boolean setupInProgress;

    /**
     * Set once a restored rear has triggered a second pairing, so a second restore moves on
     * instead. Reset for each new setup.
     */
    private boolean rearRetried;

    private SurroundSoundManager surroundSoundManager;

    /**
     * Gives up on the current setup when the rear channel did not connect in time after pairing.
     */
    private final Runnable pairingTimeout = new Runnable() {
        @Override
        public void run() {
            disconnectRearChannel();
            // The same 1.5 s pause is used after success, power off and failed pairing.
            scheduleNextSetup(1500);
        }
    };

    /**
     * Runs the next pending setup.
     */
    final Runnable processSetupRunnable = new Runnable() {
        @Override
        public void run() {
            processNextSetup();
        }
    };

    /**
     * Registers for pairing events, loads the pending setups and schedules the first one.
     */
    @Override
    protected void onForegroundReady() {
        // Registers for pairing events. This is removed again in onDestroy and once all setups are
        // done.
        controller.setAlertOptions(this);
        surroundSoundManager = SurroundSoundManager.getInstance();
        pendingSetups = surroundSoundManager.getPendingSetups();
        scheduleNextSetup(INITIAL_DELAY);
    }

    /**
     * Sends a completion broadcast and stops self.
     */
    private void broadcastSetupComplete() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.solrovia.playfi.surround_sound.create_for_update_complete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        stopSelf();
    }

    /**
     * Cancel any ongoing pairing task.
     */
    private void cancelPairingTask() {
        if (pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Terminates RCN connection if it is active.
     */
    final void disconnectRearChannel() {
        // Only acts when the zone is active, but the pairing task is cancelled in every case.
        if (controller.isZoneActive(Zone.REAR_CHANNEL_ZONE)) {
            controller.setZoneActive(Zone.REAR_CHANNEL_ZONE);
            // Discovery is stopped only when no devices remain.
            if (controller.getDeviceCount() == 0) {
                controller.stopSearch();
            }
        }
        cancelPairingTask();
    }

    /**
     * If the service is getting killed then we need to release all handlers and cleanup created structures.
     */
    @Override
    public void onDestroy() {
        disconnectRearChannel();
        handler.removeCallbacks(pairingTimeout);
        handler.removeCallbacks(processSetupRunnable);
        controller.removeAlert(this);
        controller.unregisterListener((DeviceListListener) this);
        surroundSoundManager.cleanup();
        currentSetup = null;
    }

    /**
     * @return {@code true} if current recognized setup can be setup, {@code false} otherwise
     */
    private boolean canSetupRear() {
        // The master is checked first, so a failing master logs only its own reason. A null right
        // device is accepted for setups without a separate right rear.
        return isDeviceEligible(rearMaster, false) && isDeviceEligible(leftRearDevice, true) && (rightRearDevice == null || isDeviceEligible(rightRearDevice, true));
    }

    /**
     * Checks whether the rear devices of the current setup are listed as Play-Fi devices again, and if so handles it
     * as a restored rear connection.
     */
    private void checkRestoredConnection() {
        // Rears listed as Play-Fi sources again count as restored. Only the rear devices are
        // checked, not the master.
        final List<PlayFiDevice2> refreshedSources = controller.getDevicesBySource(InputSource2.PLAY_FI);
        final List<String> refeshedAddrList = new ArrayList<>();
        for (PlayFiDevice2 source : refreshedSources) {
            refeshedAddrList.add(source.getId());
        }
        final boolean isConnected = hasRequiredDevices(refeshedAddrList);
        if (isConnected) {
            handleConnectEvent(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED);
        }
    }

    /**
     * This processes all the setups one by one, retrieves each setup, assigns corresponding devices, connects them,
     * then processes next setup. If the devices of a particular setup are not found then it may be retried later on.
     * A particular setup is retried at most two times.
     */
    final void processNextSetup() {
        // check if there are any pending setups, if we have exhausted them then service can be stopped, else process setup
        if (pendingSetups.isEmpty()) {
            AppLog.log(TAG, "Finished processing all pending setups");
            currentSetup = null;
            controller.removeAlert(this);
            controller.unregisterListener((DeviceListListener) this);
            surroundSoundManager.cleanup();
            broadcastSetupComplete();
        } else {
            // Remove the current setup, assign devices to be connected & try connecting them
            currentSetup = pendingSetups.remove(0);
            // Present only if an earlier lookup of this setup failed and a retry was queued.
            final Long lastAttemptTime = lastAttemptTimes.get(currentSetup.getId());
            AppLog.log(TAG, "Process Rear Setup for [" + currentSetup.getDisplayName() + "]");
            // Schedule next setup if the wait time is not enough between this & last setup of same device
            final long scheduleDelay = lastAttemptTime != null ? (MIN_SCHEDULE_DELAY - (SystemClock
                    .elapsedRealtime() - lastAttemptTime)) : 0;
            // Positive only when the last failed attempt is under 2000 ms old, e.g. 700 ms ago
            // gives a 1300 ms wait. Without a stamp it is 0.
            if (scheduleDelay > 0) {
                AppLog.log(TAG, "Delay processing of setup [" + currentSetup.getDisplayName() + "] by [" + scheduleDelay + "] milli seconds");
                // Add current setup back as its time period is smaller than 2 seconds between the current & last setup of
                // same device
                pendingSetups.add(0, currentSetup);
                // The stamp is dropped so the delayed run proceeds with this setup without waiting
                // again.
                lastAttemptTimes.remove(currentSetup.getId());
                scheduleNextSetup(scheduleDelay);
            }
            // If Devices can be assigned from current setup and we are able to assign the devices
            else if (assignSetupDevices(currentSetup)) {
                // If setup can indeed be done with the master device then go ahead with Pairing
                if (canSetupRear()) {
                    AppLog.log(TAG, "About to setup rear for Device [" + rearMaster.getDisplayName() + "]");
                    // Each new setup gets one retry on a restored rear.
                    rearRetried = false;
                    startPairingTask(rearMaster);
                } else {
                    AppLog.log(TAG, "Ignore Device [" + rearMaster.getDisplayName() + "] for rear setup as it is not valid for setup");
                    // Skip the current setup
                    processNextSetup();
                }
            } else {
                // If we are unable to assign the device then we should process next setup instead
                AppLog.log(TAG, "Device [" + currentSetup.getDisplayName() + "] not found");
                // The first failure stores 2 and the next stores 1. The third reaches 0 and drops
                // the setup, so there are three lookups in all.
                Integer retryCount = retryCounts.get(currentSetup.getId());
                if (retryCount == null || retryCount > 0) {
                    retryCount = retryCount == null ? MAX_RETRY_COUNT : retryCount - 1;
                }
                // If this was the only pending setup, the immediate processNextSetup call below
                // picks it up again, and the MIN_SCHEDULE_DELAY check then postpones it.
                if (retryCount > 0) {
                    // schedule the retry for this setup later in future
                    AppLog.log(TAG, "Retry Setup for Device [" + currentSetup.getDisplayName() + "] later, attempt [" + retryCount + "]");
                    retryCounts.put(currentSetup.getId(), retryCount);
                    lastAttemptTimes.put(currentSetup.getId(), SystemClock.elapsedRealtime());
                    // Requeued at the back, so other pending setups run before the retry.
                    pendingSetups.add(currentSetup);
                } else {
                    // Out of retries, so the setup is dropped and its state cleared.
                    retryCounts.remove(currentSetup.getId());
                    lastAttemptTimes.remove(currentSetup.getId());
                }
                // Failed to assign devices, process next setup
                processNextSetup();
            }
        }
    }

    /**
     * Called on {@link ControllerEvent#COMMUNICATION_LOST} or {@link ControllerEvent#STATE_UNPAIRED}. If the current
     * setup is not already connected, either checks for a restored connection or starts listening for
     * configuration changes.
     */
    private void checkRearConnection() {
        // A setup already listed with its rear devices counts as connected and is completed inside
        // this check.
        final List<HomeTheaterConfig> supportedSources = controller.getHomeTheaterConfigs();
        final boolean isConnected = checkSetupConnected(supportedSources);
        if (!isConnected) {
            // During a pairing attempt, look for the rears reappearing as Play-Fi sources.
            // Otherwise wait for onDeviceRemoved to recheck the configuration.
            if (setupInProgress) {
                checkRestoredConnection();
            } else {
                // Wait for configuration updates
                controller.registerListener((DeviceListListener) this);
            }
        }
    }

    /**
     * Processes the next pending setup after the given delay.
     *
     * @param delay Delay duration for scheduling next setup
     */
    void scheduleNextSetup(final long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processNextSetup();
            }
        }, delay);
    }

    /**
     * Reacts to pairing and connection events of the rear channel zone and to device discovery events.
     */
    @Override
    public void onStateChanged(ControllerEvent controllerEvent, String eventDetails,
                               Zone zone) {
        switch (zone) {
            case REAR_CHANNEL_ZONE:
                switch (controllerEvent) {
                    case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                    case STATE_REAR_CHANNEL_CONNECT_FAILED:
                    case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                        AppLog.log(TAG, "RCN Connect Status [" + controllerEvent + "] for [" + currentSetup.getDisplayName() + "]");
                        handleConnectEvent(controllerEvent);
                        break;
                    case STATE_PAIRED:
                        AppLog.log(TAG, "Device Paired [" + currentSetup.getDisplayName() + "]");
                        // Cancel existing Pairing Task
                        cancelPairingTask();
                        // Name the master and rear channels
                        configureRearChannels(currentSetup);
                        // The connect result must arrive within RCN_CONNECTION_TIMEOUT. A success
                        // or a restored rear removes this callback.
                        handler.postDelayed(pairingTimeout, RCN_CONNECTION_TIMEOUT);
                        break;
                    case POWER_OFF:
                        AppLog.log(TAG, "Device Powered Off [" + currentSetup.getDisplayName() + "]");
                        // Power off abandons the setup for good. Its retry state is cleared and it
                        // is not requeued.
                        disconnectRearChannel();
                        handler.removeCallbacks(pairingTimeout);
                        handler.removeCallbacks(processSetupRunnable);
                        // remove the retry information for the current setup
                        retryCounts.remove(currentSetup.getId());
                        lastAttemptTimes.remove(currentSetup.getId());
                        scheduleNextSetup(1500);
                        break;
                    // A takeover of the master during setup is treated as fatal and throws.
                    case TAKEN_OVER:
                        final PlayFiDevice2 device = currentSetup;
                        AppLog.log(TAG, "Device Taken Over, Master while being setup can't be taken over [" + device.getDisplayName() + "]");
                        throw new IllegalStateException("Master while being setup can't be taken " +
                                "over, Caprica Version [" + device.getCapricaVersion() + "] Redist Status ["
                                + device.getRedistStatus() + "]");
                    // Only logged, and setup continues.
                    case TAKEN_OVER_MCU:
                        AppLog.logThrowable(new Throwable("Source switch during setup"));
                        break;
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        AppLog.log(TAG, "Communication Lost [" + controllerEvent + "] for [" + currentSetup.getDisplayName() + "]");
                        checkRearConnection();
                        break;
                }
                break;
            default:
                switch (controllerEvent) {
                    case FOUND_DEVICES:
                    case NETWORK_HAS_CHANGED:
                        // Outside the rear zone, discovery and network changes are checked only
                        // while setupInProgress is set and the zone is not active.
                        if (currentSetup != null && setupInProgress && !controller.isZoneActive(Zone.REAR_CHANNEL_ZONE)) {
                            checkRestoredConnection();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets the names of the master and rear channels once the rear master is paired. The command used depends on
     * the setup type.
     *
     * @param homeTheaterConfig Target {@link HomeTheaterConfig} used to retrieve setup type and channel names
     */
    private void configureRearChannels(final HomeTheaterConfig homeTheaterConfig) {
        String master = null;
        String leftRearDeviceName = null;
        String rightRearDeviceName = null;
        // LEFT_CHANNEL and REAR_CHANNEL share one name slot. A channel type missing from the setup
        // leaves its name null.
        for (final ChannelInfo channelInfo : homeTheaterConfig.getDevices()) {
            switch (channelInfo.getChannelType()) {
                case MASTER_CHANNEL:
                    master = channelInfo.getName();
                    break;
                case LEFT_CHANNEL:
                case REAR_CHANNEL:
                    leftRearDeviceName = channelInfo.getName();
                    break;
                case RIGHT_CHANNEL:
                    rightRearDeviceName = channelInfo.getName();
                    break;
            }
        }
        // Setup types other than these three send no names.
        switch (homeTheaterConfig.getSetupType()) {
            case TWO_REAR_SETUP:
                controller.setStringProperties(rearMaster.getId(), master, leftRearDevice.getId(), leftRearDeviceName,
                        rightRearDevice.getId(), rightRearDeviceName);
                break;
            // The left device id is sent for both rear names, as assignSetupDevices needs no
            // separate right device for this type.
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                controller.setStringProperties(rearMaster.getId(), master, leftRearDevice.getId(), leftRearDeviceName,
                        leftRearDevice.getId(), rightRearDeviceName);
                break;
            // Single rear uses the short form, which carries only the master and one rear.
            case SINGLE_REAR_SETUP:
                controller.setStringPropertiesShort(rearMaster.getId(), master, leftRearDevice.getId(), leftRearDeviceName);
                break;
        }
    }

    /**
     * Looks for the current setup in the given list of {@link HomeTheaterConfig}. If its channels contain the rear
     * devices of the setup then the setup is connected.
     *
     * @param supportedSources {@link List} of {@link HomeTheaterConfig}
     * @return {@code true} if the setup is already connected {@code false} otherwise
     */
    private boolean checkSetupConnected(final List<HomeTheaterConfig> supportedSources) {
        for (final HomeTheaterConfig homeTheaterConfig : supportedSources) {
            // Only the first config with the current setup's id is checked. A match without the
            // rear devices ends the search.
            if (homeTheaterConfig.getId().equals(currentSetup.getId())) {
                final List<String> channelAddrList = new ArrayList<>();
                for (ChannelInfo channelInfo : homeTheaterConfig.getDevices()) {
                    channelAddrList.add(channelInfo.getGroupId());
                }
                final boolean isConnected = hasRequiredDevices(channelAddrList);
                if (isConnected) {
                    // Stops listening for configuration changes once connected.
                    controller.unregisterListener((DeviceListListener) this);
                    handleConnectEvent(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * @return {@code true} if the addrList has the rear devices of the current setup, {@code false} otherwise
     */
    private boolean hasRequiredDevices(final List<String> addrList) {
        // This is an exact match, unlike the case-insensitive address match in assignSetupDevices.
        // The master is not checked.
        return addrList.contains(leftRearDevice.getId()) && (rightRearDevice == null || addrList.contains(rightRearDevice.getId()));
    }

    /**
     * Lets us know if a particular device is eligible for setup under the conditions specified below
     * <ul>
     * <li>A primary device must support the rear channel source</li>
     * <li>Device can not be a stereo pair device</li>
     * <li>Device if secondary can not be a Caprica-1 device</li>
     * <li>Device can not have aux plugged into it</li>
     * <li>Device can not be already a rear channel device</li>
     * <li>Device can not be under update</li>
     * <li>Device can not need an mcu update</li>
     * <li>Device can not need mandatory caprica update</li>
     * <li>Device if secondary can not need an optional caprica update</li>
     * <li>Device must not be already paired when it is primary</li>
     * </ul>
     *
     * @param speaker   Retrieved {@link PlayFiDevice2} to be validated
     * @param secondary Whether the device is secondary or primary, setting this to {@code true} would be used while setting secondary
     *                  rear device.
     * @return {@code true} if the current device is eligible, {@code false} otherwise
     */
    private boolean isDeviceEligible(final PlayFiDevice2 speaker, final boolean secondary) {
        boolean isEligible = false;
        // Checks run in order and the first failing one decides. Only that reason is logged.
        if (!secondary && !speaker.supportsSource(InputSource2.REAR_CHANNEL)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] is not a rear master capable device");
        } else if (speaker.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] is Stereo Pair");
        } else if (secondary && ApplicationSingleton.isSingleDevice(speaker)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] is Caprica1 for Rear Device");
        } else if (SurroundUtils.isSpeakerDevice(speaker, controller)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] has aux plugged into it");
        } else if (SurroundUtils.isRearChannelDevice(speaker)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] is already a rear device");
        } else if (controller.isUpdateInProgress(speaker)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] is being updated");
        } else if (ApplicationSingleton.getInstance().isDeviceAvailable(speaker, true)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] needs MCU Update");
        } else if (ApplicationSingleton.isMandatoryUpdate(speaker)) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] needs Mandatory Caprica Update");
        } else if (secondary && UpdateManager.getInstance().getUpdateStatus(speaker) !=
                UpdateStatus.NO_UPDATE) {
            AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] needs optional caprica update for rear");
        } else {
            isEligible = true;
            // Only a primary is checked for grouping. If that check throws, the device stays
            // eligible.
            if (!secondary) {
                try {
                    final boolean isDeviceGrouped = controller.isDeviceGrouped(speaker);
                    AppLog.log(TAG, "Device [" + speaker.getDisplayName() + "] paired [" +
                            isDeviceGrouped + "]");
                    isEligible = !isDeviceGrouped;
                } catch (PlayFiDevice2.DeviceException e) {
                }
            }
        }
        return isEligible;
    }

    /**
     * This takes in a target {@link HomeTheaterConfig} and assigns the device
     *
     * @param currentSetup Target setup for which devices needs to be assigned.
     * @return {@code true} if assignment was successful, {@code false} otherwise.
     */
    private boolean assignSetupDevices(final HomeTheaterConfig currentSetup) {
        String rearMasterUdn = null;
        String leftRearUdn = null;
        String rightRearUdn = null;
        // Reset first so devices from the previous setup never carry over. On failure the fields
        // may hold a partial match.
        rearMaster = null;
        leftRearDevice = null;
        rightRearDevice = null;
        for (final ChannelInfo channelInfo : currentSetup.getDevices()) {
            switch (channelInfo.getChannelType()) {
                case MASTER_CHANNEL:
                    rearMasterUdn = channelInfo.getGroupId();
                    break;
                case LEFT_CHANNEL:
                case REAR_CHANNEL:
                    leftRearUdn = channelInfo.getGroupId();
                    break;
                case RIGHT_CHANNEL:
                    rightRearUdn = channelInfo.getGroupId();
                    break;
            }
        }
        final HomeTheaterConfig.SetupType setupType = currentSetup.getSetupType();
        final List<PlayFiDevice2> playFiDevices = controller.getDefaultZoneDevices();
        if (playFiDevices != null) {
            // Loop through all devices looking for the ones we need to setup
            for (final PlayFiDevice2 device : playFiDevices) {
                // equalsIgnoreCase on a null id is false, so roles absent from the setup never
                // match. The break keeps each device in at most one role, with the master checked
                // first.
                for (final String address : device.getAddresses()) {
                    if (address.equalsIgnoreCase(rearMasterUdn)) {
                        rearMaster = device;
                        break;
                    } else if (address.equalsIgnoreCase(leftRearUdn)) {
                        leftRearDevice = device;
                        break;
                    } else if (address.equalsIgnoreCase(rightRearUdn)) {
                        rightRearDevice = device;
                        break;
                    }
                }
                // If we have found all of the devices we need then we do not need to continue looking for more devices
                if (rearMaster != null && leftRearDevice != null) {
                    // Single rear and single-receiver setups need only the master and the left
                    // rear, while two-rear also needs the right. Any other type never returns
                    // true.
                    if (setupType == HomeTheaterConfig.SetupType.SINGLE_REAR_SETUP || setupType
                            == HomeTheaterConfig.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP) {
                        return true;
                    } else if (setupType == HomeTheaterConfig.SetupType.TWO_REAR_SETUP && rightRearDevice != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles the rear channel connection status. On success the setup is marked complete and the next setup is
     * scheduled, on a restored rear the pairing is retried once before moving on.
     *
     * @param rcnConnectEvent Rear Channel Connection Status
     */
    private void handleConnectEvent(ControllerEvent rcnConnectEvent) {
        switch (rcnConnectEvent) {
            case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                AppLog.log(TAG, "RCN Connect Successful [" + currentSetup.getDisplayName() +
                        "]");
                // Update data related to last setup connected for the device
                disconnectRearChannel();
                retryCounts.remove(currentSetup.getId());
                lastAttemptTimes.remove(currentSetup.getId());
                surroundSoundManager.onSetupComplete(currentSetup);
                handler.removeCallbacks(pairingTimeout);
                handler.removeCallbacks(processSetupRunnable);
                scheduleNextSetup(1500);
                break;
            case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                AppLog.log(TAG, "RCN Connect Restored for Device [" + currentSetup.getDisplayName() + "] Retried [" +
                        rearRetried + "]");
                disconnectRearChannel();
                handler.removeCallbacks(pairingTimeout);
                handler.removeCallbacks(processSetupRunnable);
                // Pairing is retried once per setup on a restored rear, and the second restore
                // moves on.
                if (!rearRetried) {
                    rearRetried = true;
                    startPairingTask(rearMaster);
                } else {
                    scheduleNextSetup(1500);
                }
                break;
            // Failure is only logged. A timeout already posted on STATE_PAIRED still moves on to
            // the next setup.
            case STATE_REAR_CHANNEL_CONNECT_FAILED:
                AppLog.log(TAG, "RCN Connect Failed [" + currentSetup.getDisplayName() +
                        "]");
                break;
        }
    }

    @Override
    public void onDeviceAdded(List<HomeTheaterConfig> configurations) {

    }

    @Override
    public void onDeviceUpdated(List<HomeTheaterConfig> configurations) {

    }

    @Override
    public void onDeviceRemoved(List<HomeTheaterConfig> configurations) {
        // Removal events are the ones that recheck the connection while checkRearConnection waits
        // for configuration changes.
        checkSetupConnected(configurations);
    }

    @Override
    public void onDeviceListChanged(List<HomeTheaterConfig> list) {
    }

    /**
     * Starts pairing with the rear master.
     *
     * @param speakerDevice speaker device to pair to form rear channel.
     */
    private void startPairingTask(PlayFiDevice2 speakerDevice) {
        // Only one pairing task runs at a time.
        cancelPairingTask();
        pairingTask = new PairingCounterTask(speakerDevice);
        pairingTask.execute();
    }

    /**
     * Task for pairing with surround speaker device.
     */
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {

        private final PlayFiDevice2 setupDevice;

        PairingCounterTask(final PlayFiDevice2 setupDevice) {
            this.setupDevice = setupDevice;
        }

        /**
         * Clears the setup in progress flag.
         */
        @Override
        protected void onPreExecute() {
            setupInProgress = false;
        }

        /**
         * Pairing counter execution background process.
         */
        @Override
        protected Void doInBackground(Void... param) {
            int pairCount = 0;
            // Keep sending the pairing command while it returns true, until cancelled or 10 attempts are made
            while (!isCancelled() && pairCount < MAX_COMMAND_ATTEMPT_RETRIES) {
                // Stops at the first false result, after 10 sends, or on cancel. The rear channel
                // source is still selected below even when this loop ends early.
                final boolean result = (Boolean) controller.dispatchCommand(
                        MSG_CHANNEL_PAIR, new Object[] {MCU_RCN_PASSWORD, Zone.REAR_CHANNEL_ZONE});
                if (!result) {
                    break;
                }
                AppLog.log(TAG, "PairingCounterTask - Command Thread Counter [" + pairCount + "]");
                pairCount++;
                // Try again after a second
                SystemClock.sleep(1000);
            }
            try {
                // A DeviceException here is ignored, and the wait loop still runs.
                controller.selectSource(setupDevice, InputSource2.REAR_CHANNEL);
            } catch (PlayFiDevice2.DeviceException e) {
            }
            pairCount = 0;
            while (!isCancelled() && pairCount < MAX_PAIRING_WAIT_RETRIES) {
                AppLog.debug(TAG, "PairingCounterTask - Pair Counter [" + pairCount + "]");
                // Try again after a second
                SystemClock.sleep(1000);
                final boolean isActive = controller.isZoneActive(Zone.REAR_CHANNEL_ZONE);
                if (isActive) {
                    AppLog.log(TAG, "Paired to device [" + setupDevice.getDisplayName()
                            + "], Cancel PairingCounterTask");
                    // Cancelling itself ends the loop through isCancelled.
                    cancel(true);
                }
                pairCount++;
            }
            return null;
        }

        /**
         * Reached when pairing did not succeed in time, moves on to the next setup.
         */
        @Override
        protected void onPostExecute(Void result) {
            AppLog.log(TAG, "Pairing failed [" + this + "] for Setup [" + setupDevice.getDisplayName() + "]");
            disconnectRearChannel();
            cancelPairingTask();
            // Process the next setup later
            scheduleNextSetup(1500);
        }
    }

    /**
     * @return Resource id of the notification title.
     */
    @Override
    protected int getTitleResId() {
        return R.string.Creating_Surround_Setup;
    }
}
