/*
 * Drives the Line In setup after the user confirms: it pairs with the source speaker, switches its
 * redistribution channel, links the other output speakers into the redistribution zone, and then
 * unpairs once their link responses are in. startOperation registers this fragment as the pairing
 * listener and starts a 25-second pairing timer. From then on, onStateChanged moves the flow
 * forward on controller events for the redistribution zone. Two timer tasks guard the waits, and
 * mUnlinkingPendingDeviceIds holds the link responses still expected. Failure events show a toast
 * and return to the setup screen, while the success path ends with exitFlow(false).
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;

/**
 * Displays setup specific progress during a Line In flow.
 */
public class LineInMusicSetupProgressFragment extends LineInSetupBaseFragment implements PairingEventListener {
    private static final String TAG = "LineInMusicSetupProgressFragment";

    /**
     * Returned as the maximum attempt count and also multiplied by 6 for the unlinking timeout, so
     * 10 gives 60 one-second ticks.
     */
    private static final int MAX_ATTEMPT_COUNTER = 10;

    /**
     * Current pairing timer, or null when none is running; startPairing replaces it and
     * cancelPairingTask clears it.
     */
    private PairingTimerTask mPairingTimer;
    /**
     * Device ids whose link/unlink response is still awaited. onChannelSwitched fills it from each
     * linked output's getLinkedIds, and processLinkUnlinkResponse drains it.
     */
    private ArrayList<String> mUnlinkingPendingDeviceIds = new ArrayList<String>();

    /**
     * Handles one link/unlink acknowledgement. Removing an id that is not in the list changes
     * nothing, and ArrayList.remove drops only one copy, so an id added twice needs two responses.
     * Once the list is empty, the timeout is stopped, the zone is disconnected and the flow exits.
     * A response that arrives while the list is already empty passes the same check.
     */
    private void processLinkUnlinkResponse(String deviceId) {
        AppLog.i(TAG, "Link Response received for device [" + deviceId + "]");
        mUnlinkingPendingDeviceIds.remove(deviceId);
        if (mUnlinkingPendingDeviceIds.size() == 0) {
            AppLog.i(TAG, "Received Link Response for all devices, about to unpair");
            cancelUnlinkingTimer();

            unpairDevices(Zone.REDISTRIBUTION_ZONE);
            exitFlow(false);
        }
    }

    /**
     * Timeout task for the link/unlink responses, or null when nothing is being awaited.
     */
    private UnlinkingTimerTask mUnlinkingTimerTask;


    /**
     * Counts one-second ticks up to mTimeout; reaching onPostExecute is treated as not all
     * responses having arrived, which forces the unpair.
     */
    private class UnlinkingTimerTask extends BackgroundTask<Void, Void, Void> {

        private int mCounter = 0;
        private final int mTimeout;

        UnlinkingTimerTask(int timeout) {
            mTimeout = timeout;
        }

        int getCounter() {
            return mCounter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sleeping one second per tick makes mTimeout a count of seconds; an interrupt from
            // cancel(true) only cuts the sleep short, and the next loop check sees the
            // cancellation.
            while (!isCancelled() && mCounter < mTimeout) {
                try {
                    AppLog.i(TAG, "LinkingCounterTask - Thread.sleep: " + mCounter);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignored; the loop checks for cancellation
                }
                mCounter++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // For any reason if we haven't received a response for all the link/unlink
            // requests within timeout window, then unpair.
            AppLog.i(TAG, "Didn't receive ack for all link/unlink requests, force unpair");
            // Clearing the pending list drops any responses still expected. Unlike the path where
            // all responses arrive, this one does not call exitFlow.
            mCounter = 0;
            mUnlinkingPendingDeviceIds.clear();
            cancelUnlinkingTimer();

            unpairDevices(Zone.REDISTRIBUTION_ZONE);
        }
    }

    /**
     * Does nothing when no timer exists; otherwise it cancels with interrupt and drops the
     * reference so a new timer can be started.
     */
    private void cancelUnlinkingTimer() {
        if (mUnlinkingTimerTask != null) {
            AppLog.i(TAG, "Stop Link Timer [" + sourceDevice.getName() + "] at [" + mUnlinkingTimerTask.getCounter() + "] Instance[ " + this + " ]");
            mUnlinkingTimerTask.cancel(true);
            mUnlinkingTimerTask = null;
        }
    }

    private void cancelPairingTask() {
        if (mPairingTimer != null) {
            mPairingTimer.cancel(true);
            mPairingTimer = null;
        }
    }

    /**
     * Disconnects the zone and stops any pairing timer; the device search is stopped only when the
     * controller reports no devices left.
     */
    private void unpairDevices(Zone zone) {
        controller.disconnectZone(zone);

        cancelPairingTask();

        if (controller.getDeviceCount() == 0) {
            AppLog.i(TAG, "Unpair request for [" + zone + "] " + "startSearchingForPlayFiDevices");
            controller.stopSearch();
        }
    }

    @Override
    protected void startOperation() {
        controller.addPairingEventListener(this);

        // The pairing request must show an active redistribution zone within 25 one-second ticks,
        // or PairingTimerTask reports failure.
        startPairing(sourceDevice, 25);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        controller.removePairingListener(this);

        if (mPairingTimer != null) {
            mPairingTimer.cancel(true);
            mPairingTimer = null;
        }

        if (mUnlinkingTimerTask != null) {
            mUnlinkingTimerTask.cancel(true);
            mUnlinkingTimerTask = null;
        }
    }

    /**
     * Forgets the session's device rather than closing the session; a DeviceException is
     * swallowed, so this never throws it.
     */
    @Override
    protected void destroySession(PlayFiSession session) {
        try {
            controller.forgetDevice(session.getDevice());
        } catch (PlayFiDevice2.DeviceException e) {
            // Ignored
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onStateChanged(ControllerEvent state, String zone, Zone ownerZone) {
        // Events for any other owner zone are ignored.
        if (ownerZone == Zone.REDISTRIBUTION_ZONE) {

            switch (state) {

                case TAKEN_OVER_MCU:
                    //Redistribution has been stopped from MCU
                    AppLog.i(TAG, "Redistribution stopped by MCU [" + state + "]");
                    onTakenOverByMcu();
                    break;
                case TAKEN_OVER:
                    AppLog.i(TAG, "Speaker Taken Over[" + state + "]");
                    onSpeakerTakenOver();
                    break;
                case POWER_OFF:
                    AppLog.i(TAG, "Speaker Powered Off [" + state + "]");
                    onSpeakerPoweredOff();
                    break;
                case COMMUNICATION_LOST:
                    AppLog.i(TAG, "Communication Lost [" + state + "]");
                    onCommunicationLost();
                    break;
                case REDISTRIBUTION_STOPPED:
                    AppLog.i(TAG, "Redistribution stopped [" + state + "]");
                    onRedistributionStopped();
                    break;
                // For link/unlink events, the zone argument is used as the acknowledging device id
                // and matched against the pending list; a null zone is skipped.
                case UNLINK_ATTEMPT_COMPLETE:
                case LINK_ATTEMPT_COMPLETE:
                    AppLog.i(TAG, "Link/Unlink attempt success for Primary [" + sourceDevice.getName() + "] " +
                            "State [" + state + "]");

                    if (zone != null) {
                        processLinkUnlinkResponse(zone);
                    }
                    break;

                case STATE_PAIRED:
                    onPaired();
                    break;

                case STATE_UNPAIRED:
                    onUnpaired();
                    break;

                case STATE_REDISTRIBUTION_START_SUCCEED:
                    onRedistributionStarted();
                    break;

                case STATE_REDISTRIBUTION_START_FAILED:
                    onRedistributionStartFailed();
                    break;

                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED:
                    onChannelSwitched();
                    break;

                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED:
                    onChannelSwitchFailed();
                    break;

                default:
                    break;
            }
        }
    }

    private void onSpeakerTakenOver() {
        onSourceDeviceUnavailable();
    }

    private void onTakenOverByMcu() {
        onSourceDeviceUnavailable();
    }

    /**
     * Only stops the pairing timer; no navigation happens on unpair.
     */
    private void onUnpaired() {
        cancelPairingTask();
    }

    /**
     * Reached after startRedistributionStream. With no linked ids, for example when the source
     * speaker was the only output, the flow unpairs and exits at once; otherwise it waits up to 60
     * seconds for the link responses.
     */
    private void onRedistributionStarted() {
        AppLog.i(TAG, "Redistribution started");

        // Wait for the link responses of all linked speakers before unpairing
        if (mUnlinkingPendingDeviceIds.size() == 0) {
            unpairDevices(Zone.REDISTRIBUTION_ZONE);
            exitFlow(false);
        } else {
            AppLog.i(TAG, "Start Linking Timeout Timer and wait for link request response");
            startUnlinkingTimerTask();
        }
    }

    private void startUnlinkingTimerTask() {
        AppLog.i(TAG, "Start Link Timer [" + sourceDevice.getName() + "] Instance [" + this + "]");
        // Any earlier timer is cancelled first so that only one counts down.
        cancelUnlinkingTimer();

        // MAX_ATTEMPT_COUNTER * 6 = 60 ticks of one second each.
        mUnlinkingTimerTask = new UnlinkingTimerTask((int) MAX_ATTEMPT_COUNTER * 6);
        mUnlinkingTimerTask.execute();
    }

    /**
     * Start failure and channel-switch failure both show the attempt-failed toast and go back to
     * the setup fragment.
     */
    private void onRedistributionStartFailed() {
        AppLog.e(TAG, "Start Redistribution from Channel [" + sourceInput + "] failed");

        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

        popToSetupFragment();
    }

    /**
     * Runs after the channel switch succeeds and sets up the session, the zone membership and the
     * stream, in that order.
     */
    private void onChannelSwitched() {
        AppLog.i(TAG, "Redistribution to [" + sourceInput + "] successful");

        controller.startRedistributionSession("line-in", "play", "pcm", 0);

        boolean hasLocalSpeaker = false;

        // Reset before collecting, so ids from an earlier attempt are not awaited.
        mUnlinkingPendingDeviceIds.clear();

        // Example: outputs {source, A, B} set hasLocalSpeaker to true and put A and B in the zone,
        // adding their linked ids as pending. A speaker that throws DeviceException is skipped and
        // adds no pending ids.
        for (PlayFiDevice2 device : outputDevices) {
            // The source speaker is not put in the redistribution zone; it only sets the flag
            // passed to startRedistributionStream.
            if (device.getId().equals(sourceDevice.getId())) {
                hasLocalSpeaker = true;
            } else {
                AppLog.i(TAG, "Redistribution: About to link to Speaker [" + device.getName() + "]");
                try {
                    controller.setDeviceInZone(device, Zone.REDISTRIBUTION_ZONE);
                    mUnlinkingPendingDeviceIds.addAll(device.getLinkedIds());
                } catch (PlayFiDevice2.DeviceException e) {
                    // Ignored
                }
            }
        }

        AppLog.i(TAG, "Redistribution: Start Redistribution session, Local Stream [" + hasLocalSpeaker + "]");
        // The source speaker plays the local stream only if it was among the outputs.
        controller.startRedistributionStream(hasLocalSpeaker);
    }

    private void onChannelSwitchFailed() {
        AppLog.e(TAG, "Redistribution to [" + sourceInput + "] failed");

        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

        popToSetupFragment();
    }

    /**
     * Cancels the pairing timer before its timeout can report failure, then switches the channel;
     * the outcome comes back as a channel-switch event.
     */
    private void onPaired() {
        AppLog.i(TAG, "Paired successfully with device [" + sourceDevice.getName() + "] for redistribution setup");

        cancelPairingTask();

        controller.switchRedistributionChannel(sourceInput);
    }

    /**
     * Taken over, taken over by the MCU, powered off, communication lost and redistribution
     * stopped all end here, with the same toast and a return to the setup fragment.
     */
    private void onSourceDeviceUnavailable() {
        Toast.makeText(themedContext, R.string.LineIn_Source_Device_No_Longer_Available, Toast.LENGTH_SHORT).show();

        popToSetupFragment();
    }

    private void onSpeakerPoweredOff() {
        onSourceDeviceUnavailable();
    }

    private void onCommunicationLost() {
        onSourceDeviceUnavailable();
    }

    private void onRedistributionStopped() {
        onSourceDeviceUnavailable();
    }

    /**
     * A task to figure how long pairing has been going on
     */
    private class PairingTimerTask extends BackgroundTask<Void, Void, Void> {

        /**
         * The source speaker being paired; timeoutSeconds caps elapsedSeconds.
         */
        private final PlayFiDevice2 device;
        private final int timeoutSeconds;
        private int elapsedSeconds = 0;

        PairingTimerTask(PlayFiDevice2 device, int seconds) {
            elapsedSeconds = 0;
            this.device = device;
            timeoutSeconds = seconds;
        }

        /**
         * Issues the pairing request by selecting Line In as the device's source; a
         * DeviceException is ignored, which leaves the timer to run out.
         */
        @Override
        protected void onPreExecute() {

            AppLog.d(TAG, "Pair request for Device [" + device.getName() + "]");
            try {
                controller.selectSource(device, InputSource2.LINE_IN);
            } catch (PlayFiDevice2.DeviceException e) {
                // Ignored
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Polls once a second for an active redistribution zone and cancels itself when it
            // finds one, which ends the loop; otherwise it stops after timeoutSeconds ticks.
            while (!isCancelled() && elapsedSeconds < timeoutSeconds) {
                try {
                    AppLog.i(TAG, "PairingCounterTask - Counter [" + elapsedSeconds + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignored; the loop checks for cancellation
                }

                // see if the pairing went through
                if (controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                    AppLog.i(TAG, "Paired to device [" + device + "] Cancel PairingCounterTask");
                    cancel(true);
                }
                elapsedSeconds++;
            }
            return null;
        }

        /**
         * Treated as a pairing timeout: it shows the failure toast, disconnects the zone and
         * returns to the setup fragment.
         */
        @Override
        protected void onPostExecute(Void result) {
            AppLog.i(TAG, "Pairing failed [" + this + "]");
            elapsedSeconds = 0;

            cancelPairingTask();

            Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

            // unpair here
            unpairDevices(Zone.REDISTRIBUTION_ZONE);

            // exit the flow
            popToSetupFragment();
        }
    }

    /**
     * Cancels any running pairing timer before starting a new one, so only the newest one polls.
     */
    private void startPairing(PlayFiDevice2 device, int timeout) {
        if (mPairingTimer != null) {
            mPairingTimer.cancel(true);
        }

        mPairingTimer = new PairingTimerTask(device, timeout);
        mPairingTimer.execute();
    }

    /**
     * Builds the fragment with the setup data in its arguments; the output devices go in as a
     * parcelable list and the rest as Serializable or String values.
     */
    static LineInMusicSetupProgressFragment newInstance(PlayFiDevice2 sourceDevice, PlayFiSession session,
                                                        String sourceInput,
                                                        ArrayList<PlayFiDeviceWrapper> sinkDevices,
                                                        LineInModeEnum mode) {

        LineInMusicSetupProgressFragment f = new LineInMusicSetupProgressFragment();

        // Supply setup data as an argument.
        Bundle args = new Bundle();

        args.putSerializable("com.solrovia.playfi.linein.ui.source_device_extra", sourceDevice);
        args.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        args.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        args.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", sinkDevices);
        args.putSerializable("com.solrovia.playfi.linein.ui.mode_extra", mode);

        f.setArguments(args);

        return f;
    }

    @Override
    protected int getContainerId() {
        return R.drawable.stream_from_setting_up_background;
    }

    @Override
    protected int getMaxAttempts() {
        return MAX_ATTEMPT_COUNTER;
    }
}
