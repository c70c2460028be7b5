/*
 * Starts playback of a Deezer track list, or calls playTrackAtIndex with a position, optionally
 * after joining a speaker session. The result goes out through Intents passed to the listener's a
 * method and through the optional PlaybackCallback. onPreExecute sends a progress Intent and may
 * acquire a session. doInBackground joins the session and starts playback. onPostExecute releases
 * the session on UNSUPPORTED and sends a success or failure Intent; failures arrive only as
 * PlayerError values, so the failure Intent always carries a numeric error code.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.playback.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.List;

public class PlayTracksTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener{
    private final DeezerManager deezerManager = DeezerManager.getInstance();
    private final ApplicationSingleton appPlayer = ApplicationSingleton.getInstance();
    private final List<Track> tracks;
    private final ContainerInfo containerInfo;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
    private final PlaybackCallback callback;
    private final boolean shuffled;
    /**
     * When true, only the position goes to playTrackAtIndex, and tracks, containerInfo and the
     * shuffle and repeat flags are not used.
     */
    private final boolean useIndex;
    private final boolean repeat;

    /**
     * Set in onPreExecute when a speaker device exists. It stays true even if acquisition returned
     * null, so that doInBackground can return UNSUPPORTED.
     */
    private boolean speakerMode;
    private Zone speakerSession;

    public PlayTracksTask(List<Track> tracks, ContainerInfo containerInfo, boolean shuffled, boolean useIndex, boolean repeat, androidx.localbroadcastmanager.content.LocalBroadcastManager listener, PlaybackCallback callback){
        this.tracks = tracks;
        this.containerInfo = containerInfo;
        this.listener = listener;
        this.callback = callback;
        this.shuffled = shuffled;
        this.useIndex = useIndex;
        this.repeat = repeat;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent progressIntent = new Intent();
        progressIntent.setAction("com.solrovia.playfi.deezer.now_playing_progress_fragment");
        listener.sendBroadcast(progressIntent);

        PlayFiDevice2 device = DeezerSingleton.getInstance().getSpeakerDevice();
        if(device != null){
            speakerMode = true;
            speakerSession = SpeakerSessions.acquireSession(device);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {

        // Checked before params are read, so a missing session fails with UNSUPPORTED whatever
        // position was requested.
        if(speakerMode && speakerSession == null){
            return PlayerError.UNSUPPORTED;
        }else if(speakerMode){
            DeezerSingleton deezerSingleton = DeezerSingleton.getInstance();
            PlayFiDevice2 device = deezerSingleton.getSpeakerDevice();
            List<PlayFiDevice2> groupMembers = deezerSingleton.getSpeakerGroup();

            // A null device short-circuits joinSession, and either failure returns UNSUPPORTED,
            // which makes onPostExecute release the acquired session.
            boolean success = device != null && SpeakerSessions.joinSession(speakerSession, device, groupMembers, this);
            if(success){
                //Clear the session
                deezerSingleton.setSpeakerDevice(null,null);
            }else{
                return PlayerError.UNSUPPORTED;
            }
        }

        // The caller must pass at least one non-null Integer: an empty array throws
        // ArrayIndexOutOfBoundsException and a null element throws NullPointerException on
        // unboxing. For example, a position of 3 plays from index 3.
        int itemPosition = params[0];

        if (useIndex) {
            return deezerManager.playTrackAtIndex(itemPosition, appPlayer.getCurrentZone());
        } else {
            // Both branches read the current zone at call time; the literal false argument is the
            // same on every call.
            return deezerManager.playTracks(tracks, containerInfo, itemPosition, false, repeat, appPlayer.getCurrentZone(), shuffled);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isCancelable() {
        return isTaskCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError result) {
        super.onPostExecute(result);

        // The release covers only the UNSUPPORTED path with an acquired session; a playback error
        // after a successful join does not reach it.
        if(speakerMode && result == PlayerError.UNSUPPORTED){
            //Something failed after a speaker session was obtained. Free up the session
            if(speakerSession != null){
                SpeakerSessions.releaseSession(speakerSession);
            }
        }

        // One Intent serves both outcomes and is passed on once; only its action and extras
        // differ.
        Intent intent = new Intent();

        if (result == PlayerError.NO_ERROR) {
            intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
            intent.putExtra("com.solrovia.playfi.deezer.extra.cancellable", true);
        } else {
            // The PlayerError is mapped to an int for the error_code extra, so the failure Intent
            // never carries an exception object here.
            int errorCode = DeezerActivity.getErrorCode(result);
            intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
            intent.putExtra("com.solrovia.playfi.deezer.extra.error_code", errorCode);
        }

        listener.sendBroadcast(intent);

        if(callback != null){
            // The callback gets the raw PlayerError after the Intent, whatever the outcome.
            callback.onPlaybackResult(result);
        }
    }
}
