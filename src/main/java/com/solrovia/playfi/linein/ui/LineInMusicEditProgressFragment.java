/*
 * Drives the progress screen that applies an edited speaker selection to a Line-In redistribution
 * zone. startOperation registers the fragment for pairing events and starts PairingTask, which
 * sends one pair request for the source device and then checks once a second whether the zone is
 * paired. The STATE_PAIRED event switches the source to the chosen input when needed. Once the
 * channel is on that input, the speakers in the session are compared with the selected outputs:
 * dropped ones are unlinked, new ones are linked, and their device names go into
 * pendingDeviceNames. Link responses drain that list while LinkTimeoutTask limits the wait, and
 * either way the zone is unpaired and discovery can resume. Loss of the source at any point ends
 * the flow through handleSourceUnavailable.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<p>
 * A subclass of {@link LineInEditProgressBaseFragment} that handles the progress screen for
 * editing a Line-In Music Zone
 *</p>
 *<p>
 * Unlinks the speakers that are no longer selected from the Line-In source and links the
 * newly selected ones
 *</p>
 */
public class LineInMusicEditProgressFragment extends LineInEditProgressBaseFragment implements PairingEventListener{
    private static String TAG = "LineInMusicEditProgressFragment";

    /**
     * One-shot countdown that limits the wait for link and unlink responses. It is null whenever
     * no countdown is running, which stopLinkTimer and onDestroy check before cancelling.
     */
    private LinkTimeoutTask linkTimeoutTask;

    /**
     * Device names still waiting for a link or unlink response. onChannelSwitchSucceeded fills it,
     * each response removes one entry, and a timeout clears it. An empty list means nothing is
     * outstanding.
     */
    private ArrayList<String> pendingDeviceNames = new ArrayList<>();

    /**
     * Current pairing poller. It is null when none is running, so cancelPairingTask can be called
     * any number of times.
     */
    private PairingTask pairingTask;

    /**
     * Retrieve a fragment set up with the arguments needed to set up a Line-In music zone
     *
     * @param session the PlayFiSession to use for setting up the music zone
     * @param sourceInput the Line-In input number being configured
     * @param outputDevicesList the selected output devices
     */
    static LineInMusicEditProgressFragment newInstance(PlayFiSession session, String sourceInput,
                                  ArrayList<PlayFiDeviceWrapper> outputDevicesList) {
        LineInMusicEditProgressFragment fragment = new LineInMusicEditProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        args.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        args.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevicesList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getContainerId() {
        return R.drawable.stream_from_setting_up_background;
    }

    /**
     * A {@link BackgroundTask} that forces an unpair after a timeout
     */
    private class LinkTimeoutTask extends BackgroundTask<Void, Void, Void> {
        private final int timeoutSeconds;

        private int elapsedSeconds = 0;

        LinkTimeoutTask(int intervalSeconds){
            timeoutSeconds = intervalSeconds;
        }

        int getElapsedSeconds(){
            return elapsedSeconds;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Counts whole seconds up to timeoutSeconds. With the 60 passed by startLinkTimer,
            // this is about 60 one-second sleeps unless the task is cancelled.
            while (!isCancelled() && (elapsedSeconds < timeoutSeconds)){
                try {
                    AppLog.debug(TAG, "LinkingCounterTask - Thread.sleep: " + elapsedSeconds);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Incremented even after an interrupted sleep, so an interruption still uses up
                // one second of the budget.
                elapsedSeconds++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reached when the countdown ends before every response has arrived. The outstanding
            // names are dropped and the zone is unpaired anyway.
            AppLog.debug(TAG, "Didn't receive ack for all link/unlink requests, force unpair");
            elapsedSeconds = 0;
            pendingDeviceNames.clear();
            // Cancels this same task and nulls the field, so a later startLinkTimer starts a new
            // countdown.
            stopLinkTimer();
            unpairAndSearch(Zone.REDISTRIBUTION_ZONE);
        }
    }

    private class PairingTask extends BackgroundTask<Void, Void, Void> {
        private final PlayFiDevice2 device;
        private final int maxAttempts;

        private int attempts = 0;

        PairingTask(PlayFiDevice2 command, int numAttempts) {
            attempts = 0;
            this.device = command;
            this.maxAttempts = numAttempts;
        }

        @Override
        protected void onPreExecute() {
            // The pair request is sent only once, before polling begins. If it throws
            // DeviceException, the polling below still runs until its attempt limit.
            AppLog.info(TAG, "Pair request for Device [" + device.getName() + "]");
            try {
                controller.pair(device);
            } catch (PlayFiDevice2.DeviceException de) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Polls isPaired once per second. With the 25 attempts from startOperation, the source
            // has about 25 seconds to pair. Success calls cancel, and isCancelled() then ends the
            // loop.
            while (!isCancelled() && (attempts < maxAttempts)) {
                try {
                    AppLog.debug(TAG, "PairingCounterTask - Counter [" + attempts + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                if (controller.isPaired(Zone.REDISTRIBUTION_ZONE)) {
                    AppLog.debug(TAG, "Paired to device [" + device + "] Cancel PairingCounterTask");
                    cancel(true);
                }
                attempts++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reports failure: the user sees a toast, the zone is unpaired, and the screen returns
            // to setup.
            AppLog.debug(TAG, "Pairing failed [" + this + "]");
            attempts = 0;
            cancelPairingTask();
            Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
            unpairAndSearch(Zone.REDISTRIBUTION_ZONE);
            popToSetupFragment();
        }
    }

    /**
     * Removes one occurrence of the name, so a name added twice needs two responses, and an
     * unknown name changes nothing. When the list becomes empty, the zone is unpaired and the flow
     * exits. A response that arrives while the list is already empty takes the same path.
     */
    private void onLinkResponseReceived(String responseDeviceName){
        AppLog.debug(TAG, "Link Response received for device [" + responseDeviceName + "]");
        pendingDeviceNames.remove(responseDeviceName);
        if(pendingDeviceNames.isEmpty()){
            // All link/unlink responses received
            AppLog.debug(TAG, "Received Link Response for all devices, about to unpair");
            stopLinkTimer();
            unpairAndSearch(Zone.REDISTRIBUTION_ZONE);
            exitFlow(false);
        }
    }

    private void onCommunicationLost(){
        handleSourceUnavailable();
    }

    private void onChannelSwitchFailed(){
        AppLog.error(TAG, "Redistribution to [" + sourceInput + "] failed");
        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void onChannelSwitchSucceeded(){
        AppLog.debug(TAG, "Redistribution to [" + sourceInput + "] successful");

        controller.startRedistributionSession("line-in", "play", "pcm", 0);

        List<PlayFiDevice2> activeSpeakers = session.getDevices();

        // Speakers already in the session, other than the source, become removal candidates.
        // Selected outputs, other than the source, become additions. The source is tracked
        // separately in sourceAddedAsSpeaker because it is governed by the local-stream setting
        // below, not by a link.
        Map<String, PlayFiDevice2> toRemoveMap = new HashMap<>();
        Map<String, PlayFiDevice2> toAddMap = new HashMap<>();

        for (PlayFiDevice2 device : activeSpeakers) {
            if (!device.getId().equals(sourceDevice.getId())) {
                toRemoveMap.put(device.getId(), device);
            }
        }

        boolean sourceAddedAsSpeaker = false;
        for(PlayFiDevice2 device : outputDevices){
            if(device.getId().equals(sourceDevice.getId())) {
                sourceAddedAsSpeaker = true;
            } else {
                toAddMap.put(device.getId(), device);
            }
        }

        // Cleared before refilling so that names left from an earlier round cannot keep the flow
        // waiting.
        pendingDeviceNames.clear();

        // unlink devices that are playing previously but not anymore
        for (Map.Entry entry : toRemoveMap.entrySet()) {
            if (!toAddMap.containsKey(entry.getKey())) {
                PlayFiDevice2 speaker = (PlayFiDevice2) entry.getValue();
                unlinkSpeaker(speaker);
                pendingDeviceNames.addAll(speaker.getDeviceNames());
            }
        }

        // link devices that are not playing previously but playing now
        for (Map.Entry entry: toAddMap.entrySet()){
            if (!toRemoveMap.containsKey(entry.getKey())){
                PlayFiDevice2 speaker = (PlayFiDevice2) entry.getValue();
                linkSpeaker(speaker);
                pendingDeviceNames.addAll(speaker.getDeviceNames());
            }
        }

        // The local stream is changed only when the source's selection differs from the session's
        // current setting. With S selected and local streaming off,
        // startRedistributionStream(true) is sent.
        if (session.isLocalStreamEnabled() != sourceAddedAsSpeaker ) {
            // local stream setting has been changed
            AppLog.debug(TAG, "Redistribution: Start Redistribution session, Local Stream to [" + sourceAddedAsSpeaker + "] from [" + session.isLocalStreamEnabled() + "]");
            controller.startRedistributionStream(sourceAddedAsSpeaker);
        }

        // With no link or unlink sent, no response will come, so the flow finishes here instead of
        // waiting for a countdown.
        if(pendingDeviceNames.isEmpty()) {
            // Nothing to link or unlink, so unpair now
            AppLog.debug(TAG, "No pending link/unlink requests");
            unpairAndSearch(Zone.REDISTRIBUTION_ZONE);
            exitFlow(false);
        }
    }

    private void onPaired(){
        AppLog.debug(TAG, "Paired successfully with device [" + sourceDevice.getName() +
                "] for redistribution setup");
        // The poller is stopped first so that it stops polling once pairing has succeeded.
        cancelPairingTask();

        // If the session already plays the chosen input, the switch is skipped and the link step
        // runs at once. Otherwise the link step runs on the
        // STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED event.
        if (session.getCurrentInput().equals(sourceInput)) {
            onChannelSwitchSucceeded();
        } else {
            // setup redistribution
           controller.switchRedistributionChannel(sourceInput);
        }
    }

    private void onPoweredOff(){
        handleSourceUnavailable();
    }

    private void onRedistributionStopped(){
        handleSourceUnavailable();
    }

    private void onStartRedistributionFailed(){
        AppLog.error(TAG, "Start Redistribution from Channel [" + sourceInput + "] failed");
        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void onRedistributionStarted(){
        AppLog.debug(TAG, "Redistribution started");
        // The countdown starts only while responses are outstanding. An empty list means
        // onChannelSwitchSucceeded or onLinkResponseReceived has already finished the flow.
        if (pendingDeviceNames.size() > 0) {
            AppLog.debug(TAG, "About to check for link/unlink response and unpair");
            AppLog.debug(TAG, "Start Linking Timeout Timer and wait for link request response");
            startLinkTimer();
        }
    }

    /**
     * Shared by every event meaning the source is gone: lost communication, power off,
     * redistribution stopped and both takeover kinds. It passes true to exitFlow, where the
     * completed paths pass false.
     */
    private void handleSourceUnavailable(){
        Toast.makeText(themedContext, R.string.LineIn_Source_Device_No_Longer_Available,
                Toast.LENGTH_SHORT).show();
        exitFlow(true);
    }

    private void onTakenOverByMcu(){
        handleSourceUnavailable();
    }

    private void onTakenOver(){
        handleSourceUnavailable();
    }

    private void onUnpaired() {
        cancelPairingTask();
    }

    /**
     * Also stops any pairing poller. Discovery restarts only when getPairedCount reports zero
     * after the unpair.
     */
    private void unpairAndSearch(Zone zone) {
        controller.unpair(zone);
        cancelPairingTask();

        if (controller.getPairedCount() == 0) {
            AppLog.debug(TAG, "Unpair request for [" + zone + "] startSearchingForPlayFiDevices");
            controller.startSearchingForPlayFiDevices();
        }
    }

    @Override
    public void onStateChanged(ControllerEvent ctrlEvent, String responseDeviceName, Zone zone) {
        // Only REDISTRIBUTION_ZONE events are handled. Events for other zones, and event types not
        // listed, are ignored.
        if(zone == Zone.REDISTRIBUTION_ZONE) {
            switch (ctrlEvent) {
                case COMMUNICATION_LOST:
                    AppLog.debug(TAG, "Communication Lost [" + ctrlEvent + "]");
                    onCommunicationLost();
                    break;
                case LINK_ATTEMPT_COMPLETE:
                case UNLINK_ATTEMPT_COMPLETE:
                    // responseDeviceName is the device that received the linking request
                    AppLog.debug(TAG, "Link/Unlink attempt success for Primary [" + sourceDevice.getName() + "] State [" + ctrlEvent + "]");
                    // A completion without a device name cannot be matched to a pending entry, so
                    // it is ignored.
                    if(responseDeviceName != null) {
                        onLinkResponseReceived(responseDeviceName);
                    }
                    break;
                case POWER_OFF:
                    AppLog.debug(TAG, "Speaker Powered Off [" + ctrlEvent + "]");
                    onPoweredOff();
                    break;
                case REDISTRIBUTION_STOPPED:
                    AppLog.debug(TAG, "Redistribution stopped [" + ctrlEvent + "]");
                    onRedistributionStopped();
                    break;
                case STATE_PAIRED:
                    onPaired();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED:
                    onChannelSwitchSucceeded();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED:
                    onChannelSwitchFailed();
                    break;
                case STATE_REDISTRIBUTION_START_SUCCEED:
                    onRedistributionStarted();
                    break;
                case STATE_REDISTRIBUTION_START_FAILED:
                    onStartRedistributionFailed();
                    break;
                case STATE_UNPAIRED:
                    onUnpaired();
                    break;
                case TAKEN_OVER:
                    AppLog.debug(TAG, "Speaker Taken Over[" + ctrlEvent + "]");
                    onTakenOver();
                    break;
                case TAKEN_OVER_MCU:
                    AppLog.debug(TAG, "Redistribution stopped by MCU [" + ctrlEvent + "]");
                    onTakenOverByMcu();
                    break;
            }
        }
    }

    /**
     * Start Timer (one shot) for the time the app wait for notification to the
     * speakers for their linking request
     * */
    private void startLinkTimer() {
        AppLog.debug(TAG, "Start Link Timer [" + sourceDevice.getName() + "] Instance [" + this + "]");
        // Any running countdown is cancelled first so that only one exists. The value 60 gives
        // about a 60-second wait.
        stopLinkTimer();
        linkTimeoutTask = new LinkTimeoutTask(60);
        linkTimeoutTask.execute();
    }

    private void stopLinkTimer() {
        if (linkTimeoutTask != null) {
            AppLog.debug(TAG, "Stop Link Timer [" + sourceDevice.getName() +
                    "] at [" + linkTimeoutTask.getElapsedSeconds() + "] Instance[ " + this + " ]");
            linkTimeoutTask.cancel(true);
            linkTimeoutTask = null;
        }
    }

    /**
     * Start PairingTask
     *
     * @param command  Reference of PlayFiDevice instance to pair to.
     * @param attempts Maximum number of query attempts
     */
    private void startPairingTask(PlayFiDevice2 command, int attempts) {
        // Any previous poller is cancelled first so that only one pairing poll runs at a time.
        cancelPairingTask();
        pairingTask = new PairingTask(command, attempts);
        pairingTask.execute();
    }

    private void cancelPairingTask() {
        if(pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    private void linkSpeaker(PlayFiDevice2 secondary) {
        AppLog.debug(TAG, "Redistribution: About to link to Speaker [" + secondary.getName() + "]");
        try {
            // A DeviceException is swallowed, but the speaker's names are still added to
            // pendingDeviceNames by the caller. If no response then arrives, LinkTimeoutTask ends
            // the wait.
            controller.link(secondary, Zone.REDISTRIBUTION_ZONE);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    private void unlinkSpeaker(PlayFiDevice2 secondary) {
        AppLog.debug(TAG, "Redistribution: About to unlink to Speaker [" + secondary.getName() + "]");
        try {
            controller.unlink(secondary, Zone.REDISTRIBUTION_ZONE);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    @Override
    protected void startOperation(){
        // The listener is registered before pairing starts so that the STATE_PAIRED event can
        // reach onStateChanged. 25 is the number of one-second polls PairingTask makes.
        controller.addPairingEventListener(this);
        startPairingTask(sourceDevice, 25);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps further controller events from reaching this fragment, and
        // both tasks are cancelled so that neither keeps running after it.
        controller.removePairingEventListener(this);
        cancelPairingTask();
        if (linkTimeoutTask != null) {
            linkTimeoutTask.cancel(true);
            linkTimeoutTask = null;
        }
    }

    @Override
    protected int getMaxAttempts() {
        return 10;
    }
}
