/*
 * Plays a list of tracks from a StreamingUrlInfo, starting at a chosen position, in the current
 * zone, and reports the outcome. The position comes from the first execute argument, so callers
 * must pass at least one Integer. Speaker session handling matches the station tasks: a session
 * created in onPreExecute for a target device must start in doInBackground, or the task ends with
 * UNSUPPORTED and onPostExecute releases the session. A single intent is then built, with the
 * tracks action on success or the failure action plus an error extra, and the callback runs last.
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
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * A {@link BackgroundTask2} used to perform the playback of a track.
 */
public class StreamingUrlLoadTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    // <editor-fold desc="Private Members">

    private final LocalBroadcastManager broadcastManager;
    private final IHeartRadioManager2 service;
    private final AppSession playFiSettings;

    private final ForYouUpdateListener callback;
    private final StreamingUrlInfo streamingUrlInfo;
    /**
     * Passed straight to playTracks together with the position and the zone.
     */
    private final boolean autoPlay;
    /**
     * Set only when playTracks throws.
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

    public StreamingUrlLoadTask(StreamingUrlInfo urlInfo, LocalBroadcastManager broadcastManager, ForYouUpdateListener callback,
                                boolean autoPlay) {

        super();

        service = IHeartRadioManager2.getInstance();
        playFiSettings = AppSession.getInstance();

        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.streamingUrlInfo = urlInfo;
        this.autoPlay = autoPlay;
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
        // Stays ERROR_IN_CHECKTYPE when playTracks throws, so the failure intent then carries the
        // exception.
        PlayerError res = PlayerError.ERROR_IN_CHECKTYPE;

        // SPEAKER SESSION: Check if the session can be used for this task. Otherwise fail the task.
        if(usesSpeakerSession) {
            // If we can't create a session with the set device, fail the task.
            if (speakerSession == null) {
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

        // Unboxes the first execute argument. A call with no arguments throws
        // ArrayIndexOutOfBoundsException here, and a null first argument throws
        // NullPointerException.
        int position = params[0];
        try {
            res = service.playTracks(streamingUrlInfo, position,
                    autoPlay, playFiSettings.getCurrentZone());
        }
        catch(IHeartRadioException e) {
            e.printStackTrace();
            error = e;
        }

        return res;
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

        Intent intent = new Intent();
        // Only the action differs on success; no error extra is added.
        if(playerError == PlayerError.NO_ERROR)
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment");
        else {
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if(error != null) {
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", error);
            }
            // Otherwise report the player error.
            else {
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorString(playerError));
            }
        }

        // The same intent is passed on for both success and failure, after its action and extras
        // are set.
        broadcastManager.sendBroadcast(intent);

        final ForYouUpdateListener c = callback;
        // Called after the intent has been passed on, whatever the result.
        if(c != null) c.onUpdate();
    }

    // </editor-fold>
}
