/*
 * Starts a custom radio station seeded by an artist or track and reports the outcome. onPreExecute
 * hands a loading intent to broadcastManager and, when FragmentStackManager names a target device,
 * creates a speaker session for it. doInBackground must start that session before it asks
 * IHeartRadioManager2 for the station info and plays it in the current zone. onPostExecute
 * releases the session on UNSUPPORTED, passes either a now-playing intent or a failure intent to
 * broadcastManager, and then calls the callback. The speaker session fields and the caught
 * exception in error carry state from one step to the next.
 */
package com.solrovia.playfi.iheartradio.ui.tasks;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.StartMode;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * A {@link BackgroundTask2} used to start a custom radio station from a seed.
 */
public class ArtistStationTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    // <editor-fold desc="Aux. Types">

    public enum AddMode {ADD, GET};

    // </editor-fold>

    // <editor-fold desc="Private Members">

    private final LocalBroadcastManager broadcastManager;
    private final AppSession playFiSettings;

    private final ForYouUpdateListener callback;
    private final AddMode action;
    private final int seedArtistId;
    private CustomStationBasedOn basedOn;
    private final StartMode startStreamReason;
    private final int stationId;

    /**
     * Set only when a call in doInBackground throws; onPostExecute then puts this exception in the
     * failure intent instead of an error string.
     */
    private IHeartRadioException error;

    // Speaker Session params
    private boolean usesSpeakerSession;
    /**
     * Created in onPreExecute. It stays null when there is no target device or when createSession
     * returns null, and usesSpeakerSession tells those two cases apart.
     */
    private Zone speakerSession;

    @Override
    protected int getPriority() {
        // Matches the priority returned by the other station and track tasks here.
        return 5;
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public ArtistStationTask(LocalBroadcastManager broadcastManager, ForYouUpdateListener callback,
                             final AddMode action, final int seedArtistId, CustomStationBasedOn basedOn, StartMode startStreamReason,
                             int stationId) {

        super();

        this.broadcastManager = broadcastManager;
        playFiSettings = AppSession.getInstance();
        this.callback = callback;

        this.action = action;
        this.seedArtistId = seedArtistId;
        this.basedOn = basedOn;
        this.startStreamReason = startStreamReason;
        this.stationId = stationId;
    }

    // </editor-fold>

    // <editor-fold desc="Parent Overrides">

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        // The loading intent goes out before any session or network work, so it always comes
        // before the outcome intent sent by onPostExecute.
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
        // Starts as a failure, so any path that never reaches playCustomRadio, such as a null
        // info, ends with ERROR_IN_CHECKTYPE.
        PlayerError res = PlayerError.ERROR_IN_CHECKTYPE;

        IHeartRadioManager2 service = IHeartRadioManager2.getInstance();

        // SPEAKER SESSION: Check if the session can be used for this task. Otherwise fail the task.
        if(usesSpeakerSession) {
            // If we can't create a session with the set device, fail the task.
            if (speakerSession == null) {
                return PlayerError.UNSUPPORTED;
            }
            else {
                // The target device is read again here; if it has been cleared since onPreExecute,
                // the task fails with UNSUPPORTED even though a session object exists.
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

                    break;

                case ADD:
                    // basedOn.ordinal() is sent as the station basis, so this call depends on the
                    // declared order of the CustomStationBasedOn constants.
                    CustomRadioInfo info = service.getCustomRadioInfo(seedArtistId,
                            basedOn.ordinal(), false);

                    if(info != null) {
                        // For a track seed, the seed id is also written onto the returned info as
                        // its seed artist id before playback.
                        if (basedOn == CustomStationBasedOn.CUSTOM_TRACK)
                            info.setSeedArtistId(seedArtistId);

                        info.setStartStreamReason(startStreamReason);
                        res = service.playCustomRadio(info, stationId,
                                playFiSettings.getCurrentZone());
                    }

                    break;
            }

        }
        catch(IHeartRadioException e) {
            e.printStackTrace();
            error = e;
            // A failure thrown by the info lookup or by playback is kept in error, and
            // onPostExecute reports it ahead of the player error string.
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
            // Only UNSUPPORTED releases the session here; doInBackground returns that result when
            // the session cannot be created or started.
            SpeakerSessions.releaseSession(speakerSession);
        }

        if (playerError == PlayerError.NO_ERROR) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
            broadcastManager.sendBroadcast(i);
        }

        else {
            Intent error = new Intent();
            error.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if(this.error != null) {
                // The failure intent carries one of two extras: the caught exception under the
                // enum extra or, when nothing was thrown, the string from
                // getFileFormatErrorString.
                error.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", this.error);
            }
            // Otherwise report the player error.
            else {
                error.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorString(playerError));
            }
            broadcastManager.sendBroadcast(error);
        }

        final ForYouUpdateListener c = callback;
        // The callback runs after the intent has been passed on, for success and failure alike.
        if(c != null) c.onUpdate();

    }

    // </editor-fold>
}
