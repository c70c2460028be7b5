/*
 * Queues a caller-supplied track list on the current zone, starting at the index passed to
 * execute, with the same optional speaker routing as the radio loader. onPreExecute creates a
 * speaker session when an output device is selected, doInBackground starts it and calls
 * playTracks, and onPostExecute cleans up an unusable session, sends a now-playing or failure
 * intent and notifies the listener. The start index, the pop flag and playFromStart are all passed
 * on unchanged.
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
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.speaker.session.SpeakerSessions.SpeakerSessionListener;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class TrackListLoader extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessionListener {
    private final RhapsodyApi rhapsodyApi = RhapsodyApi.getInstance();
    private final ApplicationSingleton playerSettings = ApplicationSingleton.getInstance();

    private final List<RhapsodyTrack> tracks;
    private final LocalBroadcastManager callback;
    /**
     * To be notified with the playback result.
     */
    private final PlaybackResultListener listener;
    private final boolean popNowPlayingQueue;
    private final boolean playFromStart;

    /**
     * Set only when playTracks throws; read in onPostExecute to choose the failure extra.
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
     * Constructor for TrackListLoader
     *
     * @param tracks The tracks to be played
     * @param callback The broadcaster to use for communication
     * @param popNowPlayingQueue Value sent with the Now Playing intent when playback starts.
     * @param playFromStart Passed on to the player when queueing the tracks.
     */
    public TrackListLoader(List<RhapsodyTrack> tracks, LocalBroadcastManager callback,
            PlaybackResultListener listener, boolean popNowPlayingQueue, boolean playFromStart) {
        this.tracks = tracks;
        this.callback = callback;
        this.listener = listener;
        this.popNowPlayingQueue = popNowPlayingQueue;
        this.playFromStart = playFromStart;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Update the UI to show the "Now Loading" screen to the user
        if (callback != null) {
            Intent nowLoadingIntent = new Intent("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
            callback.sendBroadcast(nowLoadingIntent);
        }

        // Check if a target speaker was selected
        PlayFiDevice2 outputDevice = RhapsodySingleton.getInstance().getOutputDevice();
        // As in the radio loader, a session is created only when a device is selected; if creation
        // yields null, doInBackground returns UNSUPPORTED.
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
            if ((outputDevice == null || !SpeakerSessions.startSession(speakerSession, outputDevice, outputGroupDevices, this))) {
                return PlayerError.UNSUPPORTED;
            }

            // Clear the speaker settings now that they have been applied
            rhapsodySingleton.setOutputDevices(null, null);
        }

        // execute must be given at least one Integer, the start index into tracks; a missing or
        // null value throws here, before the try, so it never becomes ERROR_IN_CHECKTYPE.
        int track = params[0];

        try {
            // The list object itself is passed rather than a copy made here, so the caller should
            // not change it while the task runs.
            return rhapsodyApi.playTracks(tracks, track, playerSettings.getCurrentZone(), playFromStart);
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }
        // Reached only after a caught exception, so error is non-null on this path.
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

        Intent nowPlayingIntent = new Intent();
        if (playerError == PlayerError.NO_ERROR) {
            nowPlayingIntent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
            // Unlike the other two loaders, the value sent here comes from the constructor rather
            // than being fixed to false.
            nowPlayingIntent.putExtra("pop_now_playing_queue_now_playing_fragment", popNowPlayingQueue);
        } else {
            nowPlayingIntent.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");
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
            // The listener, when present, is told after the callback, with TRACK as the playback
            // type.
            listener.onPlaybackResult(RhapsodyEnums.PlaybackType.TRACK, playerError);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
