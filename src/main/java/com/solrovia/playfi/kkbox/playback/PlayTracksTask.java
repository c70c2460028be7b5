/*
 * Plays a list of KKBox tracks on the current zone as a background task, starting either at a
 * given index or at a random one when shuffling. It follows the same three steps as station
 * playback. First it announces loading and opens a speaker session for any pending controller.
 * Then it takes that controller over and clears it before calling playTracks. Finally it releases
 * the session on UNSUPPORTED and reports the result as a TRACK request. The starting index must be
 * passed as the first task argument.
 */
package com.solrovia.playfi.kkbox.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.kkbox.ui.callbacks.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Random;

public class PlayTracksTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    /**
     * Fetched once in the constructor, so the background step uses the manager instance that
     * existed at construction.
     */
    private KKBoxManager playbackService;
    private final List<Track> tracks;
    private final LocalBroadcastManager broadcaster;
    private final PlaybackCallback callback;
    /**
     * When true, the starting index given to execute is replaced by a random one, and the flag is
     * also passed on to playTracks.
     */
    private final boolean shuffle;

    private Zone speakerSession;
    private boolean speakerConnected;

    public PlayTracksTask(List<Track> tracks, LocalBroadcastManager broadcaster, PlaybackCallback callback, boolean shuffle) {
        playbackService = KKBoxManager.getInstance();
        this.tracks = tracks;
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.shuffle = shuffle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent loadingIntent = new Intent();
        loadingIntent.setAction("com.solrovia.playfi.kkbox.launch_now_playing_loading");
        broadcaster.sendBroadcast(loadingIntent);
        PlayFiDevice2 controller = KKBoxSingleton.getInstance().getController();
        if (controller != null) {
            speakerConnected = true;
            speakerSession = SpeakerSessions.createSession(controller);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... integers) {
        // A pending controller without a session ends the task before the singleton is changed.
        if (speakerConnected && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }
        // A pending speaker selection has to be taken over before playback can start.
        if (speakerConnected) {
            KKBoxSingleton singleton = KKBoxSingleton.getInstance();
            PlayFiDevice2 controller = singleton.getController();
            List<PlayFiDevice2> queue = singleton.getQueue();
            if (controller == null || !SpeakerSessions.prepareSession(speakerSession, controller, queue, this)) {
                return PlayerError.UNSUPPORTED;
            }
            singleton.setController(null, null);
        }
        // The first execute argument is required; calling with no arguments fails here with an
        // index exception.
        int startingIndex = integers[0];
        if (shuffle) {
            Random random = new Random(System.nanoTime());
            // Picks a start from 0 to size minus 1, so 10 tracks give 0 to 9; an empty list makes
            // nextInt throw IllegalArgumentException.
            startingIndex = random.nextInt(tracks.size());
        }
        // Nothing is caught here, so the result is whatever PlayerError playTracks returns, and
        // any exception it throws leaves the task.
        return playbackService.playTracks(tracks, startingIndex, true, AppSession.getInstance().getCurrentZone(), shuffle);
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);
        // The session is released only on UNSUPPORTED, the same rule the station task uses.
        if (speakerConnected && playerError == PlayerError.UNSUPPORTED && speakerSession != null) {
            SpeakerSessions.releaseSession(speakerSession);
        }

        if (playerError == PlayerError.NO_ERROR) {
            Intent tracksIntent = new Intent("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
            // Track playback is announced as cancellable.
            tracksIntent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", true);
            broadcaster.sendBroadcast(tracksIntent);
        } else {
            Intent failIntent = new Intent();
            failIntent.setAction("com.solrovia.playfi.kkbox.now_playing_failure");
            failIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", KKBoxActivity.toErrorCode(playerError));
            // No error enum is attached here because this task keeps no exception.
            broadcaster.sendBroadcast(failIntent);
        }

        if (callback != null) {
            callback.onPlaybackResult(KKBoxPlayRequest.PlayRequestType.TRACK, playerError);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
