package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Task to start playback of the provided PandoraStation on the current speaker selection. This task should be used anytime when attempting to
 * start playback to ensure proper speaker switching.
 */
public class StartPlaybackTask extends BackgroundTask2<Void, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {
    /**
     * StationsListener that will be used for callbacks to the activity instantiating this task.
     */
    private final StationsListener callback;
    /**
     * Station to start play back for.
     */
    private final PandoraStation station;
    /**
     * Broadcast manager used to send relevant broadcasts.
     */
    private final LocalBroadcastManager broadcaster;
    /**
     * Flag that indicates if this task is being executed to start a new playback.
     */
    private final boolean newPlayback;
    /**
     * Flag that indicates if a speaker was requested for playback.
     */
    private boolean speakerRequested;
    /**
     * Speaker session created for the requested speaker.
     */
    private Zone speakerSession;
    /**
     * UserSettings singleton instance used by this task.
     */
    private final UserSettings pandoraManager = UserSettings.getInstance();
    /**
     * ApplicationSingleton singleton instance used by this task.
     */
    private final ApplicationSingleton appState = ApplicationSingleton.getInstance();

    /**
     * Constructor for the StartPlaybackTask class.
     * 
     * @param newPlayback
     *            Flag that indicates if this task is being executed to start a new playback.
     * @param station
     *            The station to start playback for.
     * @param broadcastManager
     *            The broadcast manager used to send relevant broadcasts.
     * @param callback
     *            The StationsListener that will be used for callbacks to the activity instantiating this task.
     */
    public StartPlaybackTask(boolean newPlayback, PandoraStation station, LocalBroadcastManager broadcastManager, StationsListener callback) {
        super();
        this.station = station;
        this.broadcaster = broadcastManager;
        this.callback = callback;
        this.newPlayback = newPlayback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Show the loading screen when a new playback is being started
        if (newPlayback) {
            Intent loadingIntent = new Intent();
            loadingIntent.setAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
            broadcaster.sendBroadcast(loadingIntent);
        }

        // Read on the UI thread so the session is created here. doInBackground reads the device
        // again and may find it cleared in between.
        PlayFiDevice2 requestedDevice = pandoraManager.getRequestedDevice();
        if (requestedDevice != null) {
            speakerRequested = true;
            // The session may come back null. doInBackground then returns UNSUPPORTED without
            // trying to start playback.
            speakerSession = SpeakerSessions.createSession(requestedDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Void... params) {
        // If a speaker is requested but no speaker session was instantiated in onPreExecute, return unsupported
        if (speakerRequested && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (speakerRequested) {
            PlayFiDevice2 requestedDevice = pandoraManager.getRequestedDevice();
            List<PlayFiDevice2> previousDevices = pandoraManager.getPreviousDevices();
            // If the requested speaker is no longer set or switching to it fails, return unsupported
            if (requestedDevice != null ? !SpeakerSessions.switchSpeakers(speakerSession, requestedDevice, previousDevices, this) : true) {
                return PlayerError.UNSUPPORTED;
            }
            // Cleared only after a successful switch, so a failed switch keeps the pending
            // selection for a later attempt.
            pandoraManager.setDeviceSelection((PlayFiDevice2) null, (List<PlayFiDevice2>) null);
        }

        try {
            // Start playback of the provided PandoraStation
            return pandoraManager.startPlayback(station, appState.getActiveZone());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from startPlayback becomes ERROR_IN_CHECKTYPE, which onPostExecute
            // reports as a failure.
            return PlayerError.ERROR_IN_CHECKTYPE;
        }
    }

    @Override
    public boolean isTaskCancelled() {
        // Passed to switchSpeakers as the listener, so the switch can see whether this task was
        // cancelled.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError result) {
        super.onPostExecute(result);
        // If a speaker session was instantiated and the playback attempt failed, destroy the speaker session
        if (speakerRequested && result == PlayerError.UNSUPPORTED && speakerSession != null) {
            // Only UNSUPPORTED destroys the session. Other errors from startPlayback leave it in
            // place.
            SpeakerSessions.releaseSession(speakerSession);
        }

        // Only report the result while the UI is active
        if (pandoraManager.isUiActive()) {
            // When the UI is inactive, nothing is broadcast and the callback is not invoked.
            if (result == PlayerError.NO_ERROR) {
                Intent middleIntent = new Intent("com.solrovia.playfi.pandora.now_playing_fragment");
                // Always true, even when this task was created with newPlayback false.
                middleIntent.putExtra("com.solrovia.playfi.pandora.is_new_playback", true);
                broadcaster.sendBroadcast(middleIntent);
            } else {
                // Report the failed playback attempt along with its error code
                Intent failureIntent = new Intent();
                failureIntent.setAction("com.solrovia.playfi.pandora.now_playing_failure");
                failureIntent.putExtra("com.solrovia.playfi.pandora.extra.error_code", PandoraActivity.getFileErrorMessage(result));
                broadcaster.sendBroadcast(failureIntent);
            }

            if (callback != null) {
                callback.onStartPlaybackFinished();
            }
        }
    }

    @Override
    protected int getPriority() {
        // Higher than the 4 used by AddVarietyTask and PlayPandoraItemTask.
        return 5;
    }
}
