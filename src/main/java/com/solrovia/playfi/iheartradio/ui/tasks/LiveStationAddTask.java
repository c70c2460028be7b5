/*
 * Plays a live station in the current zone, sometimes checking it with the service first, and
 * reports the outcome through broadcastManager intents and an optional callback. In ADD mode, when
 * FragmentStackManager.shouldVerifyStations allows it for the stored context, the task fetches the
 * station's live radio data set, and any error it reports ends the task before playback. Speaker
 * sessions follow the pattern of the sibling tasks: created in onPreExecute for a target device,
 * started in doInBackground, and released in onPostExecute on UNSUPPORTED. A successful start
 * sends the live radio action marked as a new playback request.
 */
package com.solrovia.playfi.iheartradio.ui.tasks;

import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * A {@link BackgroundTask2} used to play a live station.
 */
public class LiveStationAddTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    // <editor-fold desc="Aux. Types">

    public enum AddMode {ADD, GET};

    // </editor-fold>

    // <editor-fold desc="Private Members">

    private final LocalBroadcastManager broadcastManager;
    private final IHeartRadioManager2 service;
    private final AppSession playFiSettings;
    /**
     * Used only for the shouldVerifyStations check in ADD mode.
     */
    private final Context context;

    private final ForYouUpdateListener callback;
    private final AddMode action;
    private LiveStation liveStation;
    /**
     * Set either from a caught exception or from the first error of a failed verification;
     * onPostExecute reports it ahead of the player error string.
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

    public LiveStationAddTask(LiveStation liveStation, LocalBroadcastManager broadcastManager, ForYouUpdateListener callback,
                              AddMode action, Context context) {

        super();

        service = IHeartRadioManager2.getInstance();
        playFiSettings = AppSession.getInstance();
        this.context = context;
        this.liveStation = liveStation;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.action = action;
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
                    // GET returns the player result directly, with no verification.
                    return service.playLiveStation(liveStation, playFiSettings.getCurrentZone());

                case ADD:
                    // Verification is skipped when shouldVerifyStations returns false or the
                    // station is null, and playback then goes ahead.
                    if(FragmentStackManager.shouldVerifyStations(context)) {
                        if(liveStation != null) {
                            //verify station before adding to now playing
                            LiveRadioDataSet dataSet = service.getLiveRadioDataSet(liveStation.getId(), liveStation.getName());
                            // The task fails only when the data set is non-null and has at least
                            // one error; a null set or an empty error array lets playback proceed.
                            if (dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0) {
                                // A new exception carries just the first error's code, so
                                // onPostExecute reports it the same way as a thrown one.
                                error = new IHeartRadioException();
                                error.setErrorEnum(dataSet.getErrors()[0].getCode());
                                return PlayerError.ERROR_IN_CHECKTYPE;
                            }
                        }
                    }
                    return service.playLiveStation(liveStation, playFiSettings.getCurrentZone());
            }

        }
        catch(IHeartRadioException e) {
            e.printStackTrace();
            // There is no return here; control falls through to the ERROR_IN_CHECKTYPE return
            // below.
            error = e;
        }

        // Reached only after a caught exception, because both switch branches return.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }


    // SPEAKER SESSION: Implement and pass on whether the task has been cancelled.
    @Override
    public boolean isTaskCancelled() {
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
            i.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
            // Among these tasks, only this one adds the new playback request flag to its success
            // intent.
            i.putExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", true);
            broadcastManager.sendBroadcast(i);
        }
        else {
            Intent error = new Intent();
            error.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if(this.error != null) {
                // A verification failure also lands here, because error was filled in before the
                // task returned.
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
