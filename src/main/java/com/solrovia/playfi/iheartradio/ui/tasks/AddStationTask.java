/*
 * Starts a talk station in the current zone and reports the outcome through broadcastManager
 * intents and an optional callback. GET plays the given station unchanged. ADD first reloads the
 * station from its seed show, carries over the start episode and the episode data, and then plays
 * the result. Speaker sessions follow the same order as in the other playback tasks: onPreExecute
 * creates one for any target device, doInBackground must start it before playing, and
 * onPostExecute releases it on UNSUPPORTED.
 */
package com.solrovia.playfi.iheartradio.ui.tasks;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * A {@link BackgroundTask2} used to start a talk station.
 */
public class AddStationTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    // <editor-fold desc="Aux. Types">

    public enum AddMode {ADD, GET};

    // </editor-fold>

    // <editor-fold desc="Private Members">

    private final LocalBroadcastManager broadcastManager;
    private final IHeartRadioManager2 service;
    private final AppSession playFiSettings;

    private final ForYouUpdateListener callback;
    private final AddMode action;
    /**
     * Not final, because the ADD path may replace it with the reloaded station before playback.
     */
    private TalkStation seedStation;
    /**
     * Passed unchanged to playTalkStation in both modes.
     */
    private int stationIndex;

    /**
     * Set only by the outer catch, so a failure while reloading the seed show never reaches the
     * failure intent as an exception.
     */
    private IHeartRadioException error;

    // Speaker Session params
    private boolean usesSpeakerSession;
    private Zone speakerSession;

    @Override
    protected int getPriority() {
        return 5;
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public AddStationTask(TalkStation seed, int stationIndex, LocalBroadcastManager broadcastManager, ForYouUpdateListener callback,
                          AddMode action) {

        super();

        service = IHeartRadioManager2.getInstance();
        playFiSettings = AppSession.getInstance();

        seedStation = seed;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.action = action;
        this.stationIndex = stationIndex;
    }

    // </editor-fold>

    // <editor-fold desc="Parent Overrides">

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(i);

        // SPEAKER SESSION: Determine if there is a target device for this task.
        // If there is, set up a speaker session for it.
        FragmentStackManager fsm = FragmentStackManager.getInstance();
        PlayFiDevice2 device = fsm.getTargetDevice();
        if(device != null) {
            usesSpeakerSession = true;
            speakerSession = SpeakerSessions.createSession(device);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {
        // Stays as the result when playTalkStation throws, so the failure intent then carries the
        // caught exception.
        PlayerError res = PlayerError.ERROR_IN_CHECKTYPE;

        // SPEAKER SESSION: Check if the session can be used for this task. Otherwise fail the task.
        if(usesSpeakerSession) {
            // If we can't create a session with the set device, fail the task.
            if(speakerSession == null) {
                return PlayerError.UNSUPPORTED;
            }
            else {
                FragmentStackManager fsm = FragmentStackManager.getInstance();
                PlayFiDevice2 device = fsm.getTargetDevice();
                List<PlayFiDevice2> devices = fsm.getTargetDevices();
                boolean success = device != null && SpeakerSessions.startSession(speakerSession, device, devices, this);
                if(!success) {
                    return PlayerError.UNSUPPORTED;
                }
                // Once the speaker session has been started, clear the target devices.
                fsm.setTargets(null, null);
            }
        }

        try {
            switch(action) {
                case GET:
                    // GET does no lookup and plays the stored station at the stored index.
                    res = service.playTalkStation(seedStation, stationIndex,
                            playFiSettings.getCurrentZone());
                    break;

                case ADD:
                    // Becomes true when the data set lookup throws; playback then goes ahead with
                    // the original seed instead of failing.
                    boolean seedTypeInvalid = false;
                    TalkStationDataSet ds = null;
                    try {
                        ds = service.getTalkStationDataSet(seedStation.getSeedShow(), false);
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                        seedTypeInvalid = true;
                    }

                    if(!seedTypeInvalid) {
                        // A data set that reports errors ends the task with INVALID_URL and no
                        // exception, so onPostExecute sends the error string for INVALID_URL.
                        if(ds.getErrors() == null) {
                            // Only the first talk station of the reloaded set is used. The start
                            // episode id and the episode data set are copied from the old seed so
                            // these values survive the swap.
                            TalkStation replacement = ds.getTalkStations()[0];
                            replacement.setStartEpisodeId(seedStation.getStartEpisodeId());
                            replacement.setEpisodeDataSet(seedStation.getEpisodeDataSet());
                            seedStation = replacement;
                        } else {
                            return PlayerError.INVALID_URL;
                        }
                    }

                    // Runs for both a reloaded seed and an unchanged one.
                    res = service.playTalkStation(seedStation, stationIndex, playFiSettings.getCurrentZone());
                    break;
            }

        }
        catch(IHeartRadioException e) {
            e.printStackTrace();
            error = e;
            res = PlayerError.ERROR_IN_CHECKTYPE;
        }

        return res;
    }

    // SPEAKER SESSION: Implement and pass on whether the task has been cancelled.
    @Override
    public boolean isTaskCancelled() {
        // startSession receives this task as its listener; this method reports the task's own
        // cancelled state to it.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {

        super.onPostExecute(playerError);
        // SPEAKER SESSION
        if(usesSpeakerSession && (playerError == PlayerError.UNSUPPORTED) && (speakerSession != null)) {
            // Released only on UNSUPPORTED, the result returned when the session cannot be created
            // or started.
            SpeakerSessions.releaseSession(speakerSession);
        }

        if (playerError == PlayerError.NO_ERROR) {
            Intent i = new Intent();
            // Success sends the custom talk action, which differs from the now-playing actions of
            // the other tasks.
            i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
            broadcastManager.sendBroadcast(i);
        }

        else {
            Intent error = new Intent();
            error.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if(this.error != null) {
                // Prefers the caught exception; otherwise the player error is turned into a string
                // by getFileFormatErrorString.
                error.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", this.error);
            }
            // Otherwise report the player error.
            else {
                error.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorString(playerError));
            }
            broadcastManager.sendBroadcast(error);
        }

        final ForYouUpdateListener c = callback;
        // Called after either intent has been passed on.
        if(c != null) c.onUpdate();

    }

    // </editor-fold>
}
