/*
 * Starts one radio station on the current zone from a background task, first routing audio to a
 * speaker when one is selected in RhapsodySingleton. onPreExecute hands the callback a loading
 * intent and, if an output device is set, creates a speaker session; doInBackground starts that
 * session, clears the stored output devices and calls playStation; onPostExecute removes a session
 * that could not be used, builds a now-playing or failure intent and informs the listener.
 * speakerRouted and speakerSession carry state from onPreExecute into the background step, and
 * error carries a caught exception back.
 */
package com.solrovia.playfi.rhapsody.loader;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.speaker.session.SpeakerSessions.SpeakerSessionListener;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * The Integer params are declared but doInBackground never reads them.
 */
public class RadioStationLoader extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessionListener {
    private final RhapsodyApi rhapsodyApi = RhapsodyApi.getInstance();
    private final ApplicationSingleton playerSettings = ApplicationSingleton.getInstance();

    private final RhapsodyStation station;
    private final LocalBroadcastManager callback;
    
    /**
     * To be notified with the playback result.
     */
    private final PlaybackResultListener listener;

    /**
     * Non-null only after playStation threw; onPostExecute then sends it in place of a mapped
     * error code.
     */
    private RhapsodyException error;

    /**
     * True if this loader is being used to handle the actions required to begin routing music to the selected speaker.
     */
    private boolean speakerRouted;

    /**
     * The session object created by {@link SpeakerSessions} for the target speaker.
     */
    private Zone speakerSession;

    /**
     * Constructor for RadioStationLoader
     *
     * @param station The station to be played
     * @param callback The broadcaster to use for communication
     */
    public RadioStationLoader(RhapsodyStation station, LocalBroadcastManager callback,
            PlaybackResultListener listener) {
        this.station = station;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The callback is optional here; without it no intents are sent, but routing and playback
        // still run.
        if (callback != null) {
            Intent nowLoadingIntent = new Intent("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
            callback.sendBroadcast(nowLoadingIntent);
        }

        // Check if a target speaker was selected
        PlayFiDevice2 outputDevice = RhapsodySingleton.getInstance().getOutputDevice();
        // The output device is read twice: here to decide whether to create a session, and again
        // in doInBackground in case it was cleared in between.
        if (outputDevice != null) {
            speakerRouted = true;
            speakerSession = SpeakerSessions.createSession(outputDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {

        if (speakerRouted) {
            // If the speaker session was not created, abort the loading.
            if (speakerSession == null) {
                return PlayerError.UNSUPPORTED;
            }

            RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();

            // Verify we still have a target speaker and the session can be started on it
            PlayFiDevice2 outputDevice = rhapsodySingleton.getOutputDevice();
            List<PlayFiDevice2> outputGroupDevices = rhapsodySingleton.getOutputGroupDevices();
            // The loader itself is passed to startSession as its SpeakerSessionListener; a device
            // cleared since onPreExecute or a false start result ends the task with UNSUPPORTED
            // before any playback call.
            if ((outputDevice == null || !SpeakerSessions.startSession(speakerSession, outputDevice, outputGroupDevices, this))) {
                return PlayerError.UNSUPPORTED;
            }

            // Clear the speaker settings now that they have been applied
            rhapsodySingleton.setOutputDevices(null, null);
        }

        try {
            // Without a selected speaker this is the only step; the zone is read when the
            // background step runs, not when the loader is built.
            return rhapsodyApi.playStation(station, playerSettings.getCurrentZone());
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }

        // Reached only when playStation threw, so error is always non-null on this path.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isTaskCancelled() {
        // Return whether or not this background task was cancelled
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // If it was not possible to route the content to the speaker and a session object was already created, remove
        // the session now that it is no longer needed.
        if (speakerRouted && playerError == PlayerError.UNSUPPORTED && speakerSession != null) {
            SpeakerSessions.removeSession(speakerSession);
        }

        // The action is chosen below; the station name extra is added only on success.
        Intent nowPlayingIntent = new Intent();
        if (playerError == PlayerError.NO_ERROR) {
            nowPlayingIntent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
            nowPlayingIntent.putExtra("pop_now_playing_queue_now_playing_fragment", false);
            nowPlayingIntent.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", station.getName());
        } else {
            nowPlayingIntent.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");
            // A caught exception wins over the code mapped from playerError, so only one of the
            // two extras is sent.
            if (error != null) {
                nowPlayingIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum", error);
            } else {
                nowPlayingIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code",
                        RhapsodyActivity.getErrorCode(playerError));
            }
        }

        if (callback != null) {
            callback.sendBroadcast(nowPlayingIntent);
        }

        if (listener != null) {
            // The listener, when present, is told after the callback, with RADIO as the playback
            // type.
            listener.onPlaybackResult(RhapsodyEnums.PlaybackType.RADIO, playerError);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
