/*
 * Starts radio playback behind a speaker-session handshake and reports the result by broadcast and
 * PlaybackCallback. onPreExecute broadcasts a loading action and, if JukeSingleton has a current
 * device, starts a session. doInBackground acquires that zone and clears the singleton's playback
 * queue, then makes one playRadio call on the application's current zone. onPostExecute releases
 * the zone on UNSUPPORTED, broadcasts the radio fragment action on NO_ERROR or a failure action
 * otherwise, and reports RADIO to the optional PlaybackCallback.
 */
package com.solrovia.playfi.juke.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.common.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Handles the Radio playback.
 */
public class RadioPlayTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private final Radio radio;
    private final LocalBroadcastManager callback;
    private final PlaybackCallback playbackCallback;
    private JukeException jukeException;

    private boolean usingSpeaker;
    /**
     * Set in onPreExecute and read in doInBackground; null with usingSpeaker true means
     * startSession failed.
     */
    private Zone zone;

    public RadioPlayTask(final Radio radio, final LocalBroadcastManager callback, final PlaybackCallback playbackCallback) {
        this.radio = radio;
        this.callback = callback;
        this.playbackCallback = playbackCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        callback.sendBroadcast(intent);

        final PlayFiDevice2 currentTrack = JukeSingleton.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            usingSpeaker = true;
            zone = SpeakerSessions.startSession(currentTrack);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {
        if (usingSpeaker && zone == null) {
            // Refuses playback when a session was needed but none could be started.
            return PlayerError.UNSUPPORTED;
        }

        if (usingSpeaker) {
            final JukeSingleton jukeSingleton = JukeSingleton.getInstance();
            final PlayFiDevice2 currentTrack = jukeSingleton.getCurrentTrack();
            final List<PlayFiDevice2> mediaDevices = jukeSingleton.getTrackList();
            // A missing current device or a refused acquire both end as UNSUPPORTED, which
            // onPostExecute uses to release the zone.
            if (currentTrack == null || !SpeakerSessions.acquire(zone, currentTrack, mediaDevices, this)) {
                return PlayerError.UNSUPPORTED;
            }
            // The singleton's queue is cleared only after the session is held.
            jukeSingleton.setPlaybackQueue((PlayFiDevice2) null, (List<PlayFiDevice2>) null);
        }

        try {
            // A single playRadio call decides the result; there is no retry on busy.
            return JukeManager.getInstance().playRadio(radio, ApplicationSingleton.getInstance().getCurrentZone());
        } catch (JukeException e) {
            e.printStackTrace();
            // Kept so the failure broadcast carries the exception instead of a message resource.
            jukeException = e;
        }
        // Reached only when playRadio threw a JukeException.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError errorCode) {
        super.onPostExecute(errorCode);

        if (usingSpeaker && errorCode == PlayerError.UNSUPPORTED && zone != null) {
            // Other failure codes, including ERROR_IN_CHECKTYPE from an exception, leave the
            // session held.
            SpeakerSessions.release(zone);
        }

        if (errorCode == PlayerError.NO_ERROR) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", true);
            callback.sendBroadcast(intent);
        } else {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            if (jukeException != null) {
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", jukeException);
            } else {
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code", JukeActivity.getFileFormatErrorMessageRes(errorCode));
            }
            callback.sendBroadcast(intent);
        }
        if (playbackCallback != null) {
            // Called after the broadcast on both outcomes.
            playbackCallback.onPlaybackChanged(JukeConstants.PlayMode.RADIO, errorCode);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
